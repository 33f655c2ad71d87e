package com.quateno.admin.DataBase;

import java.util.ArrayList;

/**
 * The cart's lines. A new cart has an empty list.
 */
public class Cart {

    private ArrayList<CartProduct> products = new ArrayList<CartProduct>();

    /**
     * Returns the held list itself.
     */
    public ArrayList<CartProduct> getProducts() {
        return products;
    }

    public void addProduct(CartProduct product) {
        products.add(product);
    }
}
