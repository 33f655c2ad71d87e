package com.quateno.admin.attributemodel;

/**
 * An attribute key id with a value: a chosen filter, or one attribute of a product.
 */
public class AttributeFilterModel {

    private String attr_id, attr_value;

    public AttributeFilterModel(String attr_id, String attr_value) {
        this.attr_id = attr_id;
        this.attr_value = attr_value;
    }

    public String getAttr_id() {
        return attr_id;
    }

    public String getAttr_value() {
        return attr_value;
    }
}
