/*
 * A setter-only holder: the five fields are all strings, and no getter is declared, so only code
 * that reads the fields directly or by reflection can use what the setters store.
 */
package com.quateno.admin.DataBase;

/**
 * One value of a product option.
 */
public class ProductOptionValue {

    /**
     * Stored exactly as given, with no checking, trimming or conversion.
     */
    private String id, resource_uri, image, text, sort_order;

    public void setId(String id) {
        this.id = id;
    }

    public void setResource_uri(String resource_uri) {
        this.resource_uri = resource_uri;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
