/*
 * Carries one category's fields together with the products listed under it. The second constructor
 * copies the fields from a Categories object. DatabaseHandler.addcategory writes every field
 * except the product list to the categories table.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

/**
 * A category with the products shown in its row. _cParentName holds the parent's id, "" for a
 * top category.
 */
public class CategoryWithProducts {

    private String _cId, _cName, _cImage, _cIsFeat, _cParentName;
    private int _cOrder;
    /**
     * Never written to the database by addcategory, so products must be loaded separately.
     */
    private ArrayList<ProductDetail> _cListProd;

    /**
     * Leaves every string and the product list null and the order 0.
     */
    public CategoryWithProducts() {

    }

    /**
     * The product list is kept as the very object passed in, so later changes to that list show
     * here.
     */
    public CategoryWithProducts(Categories category, ArrayList<ProductDetail> products) {
        this._cId = category.getCid();
        this._cName = category.getname();
        this._cImage = category.getImage();
        this._cIsFeat = category.getFeatured();
        this._cParentName = category.getparentname();
        // Stored as sort_order, which orders the results of getAllParentCategories and
        // getAllSubCategories.
        this._cOrder = category.getOrder();
        this._cListProd = products;
    }

    public String get_cId() {
        return _cId;
    }

    public void set_cId(String _cId) {
        this._cId = _cId;
    }

    public String get_cName() {
        return _cName;
    }

    public void set_cName(String _cName) {
        this._cName = _cName;
    }

    public String get_cImage() {
        return _cImage;
    }

    public void set_cImage(String _cImage) {
        this._cImage = _cImage;
    }

    public String get_cIsFeat() {
        return _cIsFeat;
    }

    public void set_cIsFeat(String _cIsFeat) {
        this._cIsFeat = _cIsFeat;
    }

    public String get_cParentName() {
        return _cParentName;
    }

    public void set_cParentName(String _cParentName) {
        this._cParentName = _cParentName;
    }

    public int get_cOrder() {
        return _cOrder;
    }

    public void set_cOrder(int _cOrder) {
        this._cOrder = _cOrder;
    }

    public ArrayList<ProductDetail> get_cListProd() {
        return _cListProd;
    }

    public void set_cListProd(ArrayList<ProductDetail> _cListProd) {
        this._cListProd = _cListProd;
    }
}
