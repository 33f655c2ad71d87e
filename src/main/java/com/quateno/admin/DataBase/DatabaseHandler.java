/*
 * Keeps the shop's catalogue on the device in eight SQLite tables: categories, products, attribute
 * groups, attribute keys, per-product attribute values, one home template, testimonials and store
 * regions. Each add method turns a model object into ContentValues and writes it, each getter runs
 * a query and builds fresh model objects, and each remove method empties whole tables. Every
 * public method opens its own database handle and closes it before returning, so no connection is
 * held between calls. Attribute filters are read as a chain: groups for a category, then keys for
 * a group, then the distinct values for a key.
 */
package com.quateno.admin.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quateno.admin.attributemodel.AttributeFilterModel;
import com.quateno.admin.attributemodel.AttributeGroup;
import com.quateno.admin.attributemodel.AttributeKey;
import com.quateno.admin.attributemodel.AttributeValue;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's SQLite store, filled by the parsers and read by the screens. Lists come back in the
 * order their rows were stored, unless a method says otherwise.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * onUpgrade drops every table, so raising this number wipes all stored data on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "store.db";

    private static final String TABLE_CATEGORIES = "categories";
    private static final String TABLE_PRODUCTS = "products";
    private static final String TABLE_ATTR_GROUPS = "attribute_groups";
    private static final String TABLE_ATTR_KEYS = "attribute_keys";
    /**
     * One row per value a product has for an attribute key.
     */
    private static final String TABLE_PRODUCT_ATTRS = "product_attributes";
    /**
     * Holds at most one row, since enterStatisticsJson always writes id 1.
     */
    private static final String TABLE_TEMPLATE = "template";
    private static final String TABLE_TESTIMONIALS = "testimonials";
    private static final String TABLE_REGIONS = "store_regions";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cid is the primary key, so storing a category whose id is already present hits a
        // conflict and replace() swaps the row.
        db.execSQL("CREATE TABLE " + TABLE_CATEGORIES + " (cid TEXT PRIMARY KEY, name TEXT, image TEXT,"
                + " parent_id TEXT, featured TEXT, sort_order INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_PRODUCTS + " (prod_id TEXT PRIMARY KEY, title TEXT, price TEXT,"
                + " discount TEXT, description TEXT, images TEXT, category TEXT, is_featured TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ATTR_GROUPS + " (group_id TEXT PRIMARY KEY, name TEXT, sort TEXT,"
                + " cat_id TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ATTR_KEYS + " (key_id TEXT PRIMARY KEY, group_id TEXT, name TEXT,"
                + " sort TEXT, filterable TEXT)");
        // The UNIQUE constraint over all three columns is what lets addAttrValue's CONFLICT_IGNORE
        // drop a repeated product, key and value; one product may still hold several different
        // values for one key.
        db.execSQL("CREATE TABLE " + TABLE_PRODUCT_ATTRS + " (prod_id TEXT, key_id TEXT, value TEXT,"
                + " UNIQUE (prod_id, key_id, value))");
        db.execSQL("CREATE TABLE " + TABLE_TEMPLATE + " (id INTEGER PRIMARY KEY, json TEXT)");
        // Neither this table nor the regions table has a primary key or unique column, so the
        // replace in addTestimonial and addStoreRegion finds no conflict and each call adds a row;
        // reloading them without removeTestimonials or removeStoreCurrency first leaves
        // duplicates.
        db.execSQL("CREATE TABLE " + TABLE_TESTIMONIALS + " (id TEXT, name TEXT, feedback TEXT,"
                + " image TEXT, storeid TEXT, publish INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_REGIONS + " (id TEXT, country TEXT, country_name TEXT,"
                + " currency TEXT, exchange_rate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and recreated whatever the old and new versions are, so no stored
        // row survives an upgrade.
        for (String table : new String[]{TABLE_CATEGORIES, TABLE_PRODUCTS, TABLE_ATTR_GROUPS, TABLE_ATTR_KEYS,
                TABLE_PRODUCT_ATTRS, TABLE_TEMPLATE, TABLE_TESTIMONIALS, TABLE_REGIONS}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * CONFLICT_REPLACE deletes any row that clashes on a primary key or unique column and inserts
     * the new one with a fresh rowid; the handle is opened and closed on every call.
     */
    private void replace(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Throws IllegalArgumentException when the cursor lacks the column, and returns null for an
     * SQL NULL, which callers pass on as it is.
     */
    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * delete with no where clause removes every row but keeps the table itself.
     */
    private void removeAll(String... tables) {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : tables) {
            db.delete(table, null, null);
        }
        db.close();
    }

    // ---- categories ----

    /**
     * A category stored again replaces its row.
     */
    public void addcategory(CategoryWithProducts category) {
        ContentValues values = new ContentValues();
        values.put("cid", category.get_cId());
        values.put("name", category.get_cName());
        values.put("image", category.get_cImage());
        values.put("parent_id", category.get_cParentName());
        values.put("featured", category.get_cIsFeat());
        values.put("sort_order", category.get_cOrder());
        replace(TABLE_CATEGORIES, values);
    }

    public void removeAllcat() {
        removeAll(TABLE_CATEGORIES);
    }

    /**
     * The categories without a parent, by their order.
     */
    public ArrayList<Categories> getAllParentCategories() {
        // parent_id is NULL when the category's parent field was null and '' for a top category,
        // so both count as having no parent.
        return getCategories("parent_id IS NULL OR parent_id = ''", null);
    }

    /**
     * The categories whose parent is cid, by their order.
     */
    public ArrayList<Categories> getAllSubCategories(String cid) {
        return getCategories("parent_id = ?", new String[]{cid});
    }

    private ArrayList<Categories> getCategories(String selection, String[] args) {
        ArrayList<Categories> list = new ArrayList<Categories>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows with the same sort_order keep the order they were stored in, through rowid.
        Cursor cursor = db.query(TABLE_CATEGORIES, null, selection, args, null, null, "sort_order, rowid");
        while (cursor.moveToNext()) {
            Categories category = new Categories(text(cursor, "cid"),
                    text(cursor, "name"),
                    text(cursor, "image"),
                    text(cursor, "parent_id"),
                    text(cursor, "featured"),
                    null);
            // The order is not among the constructor's arguments, so it is set afterwards.
            category.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("sort_order")));
            list.add(category);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * The stored name of category cid, or "" when no such category is stored.
     */
    public String getCatNameFromId(String cid) {
        String name = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_CATEGORIES, new String[]{"name"}, "cid = ?", new String[]{cid},
                null, null, null);
        // cid is the primary key, so at most one row can match.
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return name;
    }

    // ---- products ----

    /**
     * Stores the product's id, title, prices, description, images, category and featured flag. A
     * product stored again replaces its row and moves to the end of the order.
     */
    public void addallproduct(ProductDetail product) {
        ContentValues values = new ContentValues();
        values.put("prod_id", product.getProd_id());
        values.put("title", product.getTitle());
        values.put("price", product.getPrice());
        values.put("discount", product.getDiscount());
        values.put("description", product.getDesc());
        // The array is stored as JSON text, e.g. {"a.jpg","b.jpg"} as ["a.jpg","b.jpg"], and
        // rebuilt by getProducts; a product with no image array leaves the column NULL.
        if (product.getImages() != null) {
            values.put("images", new JSONArray(Arrays.asList(product.getImages())).toString());
        }
        values.put("category", product.getCategory());
        values.put("is_featured", product.getIsFeatured());
        replace(TABLE_PRODUCTS, values);
    }

    /**
     * Removes the products and the attribute values stored with them.
     */
    public void removeAllProducts() {
        removeAll(TABLE_PRODUCTS, TABLE_PRODUCT_ATTRS);
    }

    public ArrayList<ProductDetail> getAllProducts(String catId) {
        return getProducts("category = ?", new String[]{catId}, null);
    }

    /**
     * At most limit products whose featured flag is "true".
     */
    public ArrayList<ProductDetail> getFeaturedProducts(int limit) {
        // The flag must be exactly the text "true"; other spellings such as "1" are not matched.
        // The limit becomes SQL LIMIT over rowid order, so 4 returns the first four featured
        // products stored.
        return getProducts("is_featured = ?", new String[]{"true"}, String.valueOf(limit));
    }

    private ArrayList<ProductDetail> getProducts(String selection, String[] args, String limit) {
        ArrayList<ProductDetail> list = new ArrayList<ProductDetail>();
        SQLiteDatabase db = getReadableDatabase();
        // The LIMIT applies after ordering by rowid; a null limit returns every matching row.
        Cursor cursor = db.query(TABLE_PRODUCTS, null, selection, args, null, null, "rowid", limit);
        while (cursor.moveToNext()) {
            ProductDetail product = new ProductDetail();
            product.setProd_id(text(cursor, "prod_id"));
            product.setTitle(text(cursor, "title"));
            product.setPrice(text(cursor, "price"));
            product.setDiscount(text(cursor, "discount"));
            product.setDesc(text(cursor, "description"));
            product.setCategory(text(cursor, "category"));
            product.setIsFeatured(text(cursor, "is_featured"));
            // A NULL images column leaves the product's images null.
            String images = text(cursor, "images");
            if (images != null) {
                try {
                    JSONArray array = new JSONArray(images);
                    String[] imageSet = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        // getString on a JSON null would yield the text "null", so isNull maps
                        // such entries back to a Java null.
                        imageSet[i] = array.isNull(i) ? null : array.getString(i);
                    }
                    product.setImages(imageSet);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            list.add(product);
        }
        cursor.close();
        db.close();
        return list;
    }

    // ---- attributes ----

    public void addAttrGroup(AttributeGroup group) {
        ContentValues values = new ContentValues();
        values.put("group_id", group.getGroup_id());
        values.put("name", group.getName());
        // sort is stored as text; the getters cast it to an integer when ordering.
        values.put("sort", group.getSort());
        values.put("cat_id", group.getCat_id());
        replace(TABLE_ATTR_GROUPS, values);
    }

    public void addAttrKey(AttributeKey key) {
        ContentValues values = new ContentValues();
        values.put("key_id", key.getAttribute_key_id());
        values.put("group_id", key.getGroup_id());
        values.put("name", key.getName());
        values.put("sort", key.getSort());
        values.put("filterable", key.getFilterable());
        replace(TABLE_ATTR_KEYS, values);
    }

    /**
     * Stores the value a product has for a key. The same product, key and value are kept once,
     * in their first place.
     */
    public void addAttrValue(AttributeValue value) {
        ContentValues values = new ContentValues();
        values.put("prod_id", value.getProd_id());
        values.put("key_id", value.getAttribute_key_id());
        values.put("value", value.getValue());
        SQLiteDatabase db = getWritableDatabase();
        // On a repeat the existing row and its rowid stay, so the value's position in
        // getProductAttributeValues and getAttrValuesForProd does not change.
        db.insertWithOnConflict(TABLE_PRODUCT_ATTRS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /**
     * Removes the attribute groups and keys. The products' attribute values stay; they go with
     * removeAllProducts.
     */
    public void removeAllAttributres() {
        removeAll(TABLE_ATTR_GROUPS, TABLE_ATTR_KEYS);
    }

    /**
     * The groups whose cat_id list ("3#7#") holds catId as one whole entry, by their sort order:
     * "3" matches "3#7#" but not "13#".
     */
    public ArrayList<AttributeGroup> getProductAttributeGroupForCategory(String catId) {
        ArrayList<AttributeGroup> list = new ArrayList<AttributeGroup>();
        SQLiteDatabase db = getReadableDatabase();
        // A '#'-separated list cannot be matched by plain equality in the query, so SQL only skips
        // groups with no cat_id and the membership test runs in Java below.
        Cursor cursor = db.query(TABLE_ATTR_GROUPS, null, "cat_id IS NOT NULL", null, null, null,
                "CAST(sort AS INTEGER), rowid");
        while (cursor.moveToNext()) {
            String catIds = text(cursor, "cat_id");
            // split drops the trailing empty piece, so "3#7#" gives ["3", "7"] and only whole ids
            // match.
            if (Arrays.asList(catIds.split("#")).contains(catId)) {
                AttributeGroup group = new AttributeGroup();
                group.setGroup_id(text(cursor, "group_id"));
                group.setName(text(cursor, "name"));
                group.setSort(text(cursor, "sort"));
                // The group keeps the whole stored list, not just catId.
                group.setCat_id(catIds);
                list.add(group);
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * The keys of a group, by their sort order.
     */
    public ArrayList<AttributeKey> getProductAttributeKeyForGroupId(String groupId) {
        ArrayList<AttributeKey> list = new ArrayList<AttributeKey>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_ATTR_KEYS, null, "group_id = ?", new String[]{groupId}, null, null,
                "CAST(sort AS INTEGER), rowid");
        while (cursor.moveToNext()) {
            AttributeKey key = new AttributeKey();
            key.setAttribute_key_id(text(cursor, "key_id"));
            key.setGroup_id(text(cursor, "group_id"));
            key.setName(text(cursor, "name"));
            key.setSort(text(cursor, "sort"));
            key.setFilterable(text(cursor, "filterable"));
            list.add(key);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Each value stored for the key once, in the order first stored. The values carry the key id
     * but no product id.
     */
    public ArrayList<AttributeValue> getProductAttributeValues(String keyId) {
        ArrayList<AttributeValue> list = new ArrayList<AttributeValue>();
        SQLiteDatabase db = getReadableDatabase();
        // GROUP BY merges the rows of all products that share a value, and MIN(rowid) orders each
        // value by its earliest row. Example: rows (p1, Red), (p2, Blue), (p3, Red) for this key
        // give Red then Blue.
        Cursor cursor = db.rawQuery("SELECT value FROM " + TABLE_PRODUCT_ATTRS
                + " WHERE key_id = ? GROUP BY value ORDER BY MIN(rowid)", new String[]{keyId});
        while (cursor.moveToNext()) {
            AttributeValue value = new AttributeValue();
            value.setAttribute_key_id(keyId);
            value.setValue(cursor.getString(0));
            list.add(value);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * The product's attributes, each as (key id, value).
     */
    public ArrayList<AttributeFilterModel> getAttrValuesForProd(String prodId) {
        ArrayList<AttributeFilterModel> list = new ArrayList<AttributeFilterModel>();
        SQLiteDatabase db = getReadableDatabase();
        // Each row yields one model, so a key with several values for the product appears once per
        // value.
        Cursor cursor = db.query(TABLE_PRODUCT_ATTRS, new String[]{"key_id", "value"}, "prod_id = ?",
                new String[]{prodId}, null, null, "rowid");
        while (cursor.moveToNext()) {
            list.add(new AttributeFilterModel(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        db.close();
        return list;
    }

    // ---- home template ----

    /**
     * Keeps one template; a new one replaces the old.
     */
    public void enterStatisticsJson(String json) {
        ContentValues values = new ContentValues();
        // The fixed id makes every call conflict on the primary key, so replace() overwrites the
        // single row.
        values.put("id", 1);
        values.put("json", json);
        replace(TABLE_TEMPLATE, values);
    }

    /**
     * The stored template, or null before the first enterStatisticsJson.
     */
    public String getStatisticsJson() {
        String json = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_TEMPLATE, new String[]{"json"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            json = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return json;
    }

    // ---- testimonials and store regions ----

    public void addTestimonial(Feedback feedback) {
        ContentValues values = new ContentValues();
        values.put("id", feedback.getId());
        values.put("name", feedback.getName());
        values.put("feedback", feedback.getFeedback());
        values.put("image", feedback.getImage());
        values.put("storeid", feedback.getStoreid());
        // The boolean is stored as the integer 1 or 0 in the publish column.
        values.put("publish", feedback.isPublish() ? 1 : 0);
        replace(TABLE_TESTIMONIALS, values);
    }

    public void removeTestimonials() {
        removeAll(TABLE_TESTIMONIALS);
    }

    public void addStoreRegion(StoreRegionModel region) {
        ContentValues values = new ContentValues();
        values.put("id", region.getId());
        values.put("country", region.getCountry());
        values.put("country_name", region.getCountry_name());
        values.put("currency", region.getCurrency());
        values.put("exchange_rate", region.getExchange_rate());
        replace(TABLE_REGIONS, values);
    }

    public void removeStoreCurrency() {
        removeAll(TABLE_REGIONS);
    }
}
