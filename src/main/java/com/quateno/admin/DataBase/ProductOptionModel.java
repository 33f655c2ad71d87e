/*
 * Collects one product option's id, name, type, charge settings and values through setters; the
 * class has no getters, so its fields cannot be read through it.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

/**
 * One option of a product (for example a size) with its values.
 */
public class ProductOptionModel {

    private String id, name, type, charges;
    private boolean chargeable, required;
    /**
     * The list is held as passed, so later changes to it show here.
     */
    private ArrayList<ProductOptionValue> productOptionValues;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * chargeable is a flag separate from the charges text, and neither is checked against the
     * other.
     */
    public void setChargeable(boolean chargeable) {
        this.chargeable = chargeable;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setProductOptionValues(ArrayList<ProductOptionValue> productOptionValues) {
        this.productOptionValues = productOptionValues;
    }
}
