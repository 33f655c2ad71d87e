/*
 * A mutable holder of three strings that pairs an attribute key id and a value with a product id;
 * nothing is set at construction, so each getter returns null until its setter has been called.
 */
package com.quateno.admin.attributemodel;

/**
 * The value a product has for an attribute key.
 */
public class AttributeValue {

    private String attribute_key_id, value, prod_id;

    public String getAttribute_key_id() {
        return attribute_key_id;
    }

    public void setAttribute_key_id(String attribute_key_id) {
        this.attribute_key_id = attribute_key_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getProd_id() {
        return prod_id;
    }

    public void setProd_id(String prod_id) {
        this.prod_id = prod_id;
    }
}
