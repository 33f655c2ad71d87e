/*
 * Holds one product as a mutable bean that the parsers fill through setters and that
 * DatabaseHandler stores and reads. Only the id, title, price, discount, description, images,
 * category and featured flag go into the products table. The other fields, many of them with
 * setters only, live just in this object and are null on products returned by getAllProducts or
 * getFeaturedProducts.
 */
package com.quateno.admin.DataBase;

/**
 * One product as the parsers read it. Prices are kept as the strings the shop sends.
 */
public class ProductDetail {

    private String prod_id, title, price, discount, desc, short_desc, category;
    private String sku, rating_score, rating_votes, bank, cod, payment_gateway;
    private String isActive, isFeatured, modified, stock, initialStock, weight, storeID;
    private String option1_name, option2_name, option3_name;
    private String[] images, images_zoom, images_desc;

    /**
     * The id is the products table's primary key, so storing another product with the same id
     * replaces the row.
     */
    public String getProd_id() {
        return prod_id;
    }

    public void setProd_id(String prod_id) {
        this.prod_id = prod_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Stored and returned as text with no numeric check.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The discounted price.
     */
    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    /**
     * The category id.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * getFeaturedProducts matches this against "true" exactly, so any other spelling leaves the
     * product out of the featured list.
     */
    public String getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(String isFeatured) {
        this.isFeatured = isFeatured;
    }

    /**
     * Fields set only through setters, such as this one, have no getter and are not written by
     * addallproduct.
     */
    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setRating_score(String rating_score) {
        this.rating_score = rating_score;
    }

    public void setRating_votes(String rating_votes) {
        this.rating_votes = rating_votes;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setPayment_gateway(String payment_gateway) {
        this.payment_gateway = payment_gateway;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setInitialStock(String initialStock) {
        this.initialStock = initialStock;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * storeID is not written to the database either, so it is null on products read back from it.
     */
    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public void setOption1_name(String option1_name) {
        this.option1_name = option1_name;
    }

    public void setOption2_name(String option2_name) {
        this.option2_name = option2_name;
    }

    public void setOption3_name(String option3_name) {
        this.option3_name = option3_name;
    }

    /**
     * The first entry is the main image. Entries may be "" or null where the shop sent none.
     */
    public String[] getImages() {
        return images;
    }

    /**
     * The array is held as passed, not copied; addallproduct writes it as a JSON array and
     * getProducts rebuilds a new array from that text.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    public void setImages_zoom(String[] images_zoom) {
        this.images_zoom = images_zoom;
    }

    public void setImages_desc(String[] images_desc) {
        this.images_desc = images_desc;
    }
}
