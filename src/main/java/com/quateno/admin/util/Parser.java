/*
 * Turns HTTP responses from the store backend into model objects, and for the catalog, feedback,
 * attribute and region responses it also writes each parsed row to the local database through
 * DatabaseHandler as it goes. Each response parser reads the entity body into a string with
 * Utils.convertInputStreamToString, builds a JSONObject or JSONArray from it and maps short or
 * long JSON keys onto model setters, with toTitleCase applied to names and titles. Some parsers
 * also change shared state: the static next-page URLs on AllCategories and Category, and flags,
 * times and settings in the "Users" SharedPreferences. getJSONfromCart and getCartfromJSON convert
 * between a Cart and a JSONArray using matching keys. Failures are caught and logged, and each
 * method then returns null, a partial or empty list, or a default object, so callers must check
 * per method.
 */
package com.quateno.admin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.quateno.admin.AllCategories;
import com.quateno.admin.Category;
import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.Feedback;
import com.quateno.admin.DataBase.Orders;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.DataBase.ProductOptionModel;
import com.quateno.admin.DataBase.ProductOptionValue;
import com.quateno.admin.DataBase.StoreRegionModel;
import com.quateno.admin.PersistentCookieStore;
import com.quateno.admin.R;
import com.quateno.admin.Utils;
import com.quateno.admin.attributemodel.AttributeGroup;
import com.quateno.admin.attributemodel.AttributeKey;
import com.quateno.admin.attributemodel.AttributeValue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    /**
     * URI.create throws IllegalArgumentException for text that is not a valid URI. Unlike
     * create_head_request, spaces are not encoded here, so a URL such as "a b" makes this call
     * throw.
     */
    public static HttpGet create_get_request(String url) {
        return new HttpGet(URI.create(url));
    }

    /**
     * Only spaces are encoded, so "img/a b.jpg" becomes "img/a%20b.jpg". Any other character that
     * is illegal in a URI still makes URI.create throw IllegalArgumentException.
     */
    public static HttpHead create_head_request(String url) {
        return new HttpHead(URI.create(url.replace(" ", "%20")));
    }

    /**
     * The client must be an AbstractHttpClient, or the cast throws ClassCastException. Each cookie
     * named csrftoken, in any letter case, clears the store and is then added, so when several
     * match only the last one remains. When none match, the store is returned with no clear or
     * add.
     */
    public static PersistentCookieStore store_cookies(HttpClient httpClient, Context context) {
        List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        for (Cookie cookie : cookies) {
            if (cookie.getName().equalsIgnoreCase("csrftoken")) {
                myCookieStore.clear();
                myCookieStore.addCookie(cookie);
            }
        }
        return myCookieStore;
    }

    /**
     * Parses one page of top-level categories under "objects", each carrying an optional "prs"
     * product list. Products and their attribute values are written to the database while the page
     * is parsed, and each category is written after its products. Rows written before an exception
     * stay in the database even though the method then returns null.
     */
    public static ArrayList<CategoryWithProducts> add_category(HttpResponse res, Context ctx) {

        try {
            // convert inputstream to string
            InputStream inputStream = res.getEntity().getContent();
            String result = Utils.convertInputStreamToString(inputStream);
            Log.e("tag", "data sent from cust=" + result);


            JSONObject replyjson = new JSONObject(result);
            // The next-page URL is stored in a static field before any object is parsed. It
            // changes even when the rest of this page fails. A missing "meta" or "next" throws,
            // and the method returns null. A JSON null "next" (the last page) stores null.
            AllCategories.url_next_f_cat = replyjson.getJSONObject("meta").isNull("next") ? null : replyjson.getJSONObject("meta").getString("next");
            JSONArray jsonArray = replyjson.getJSONArray("objects");
            // A single handler serves every category and product on the page. Attribute values go
            // through their own handler, created per product below.
            DatabaseHandler db = new DatabaseHandler(ctx);
            ArrayList<CategoryWithProducts> catlst = new ArrayList<CategoryWithProducts>();

            for (int cat = 0; cat < jsonArray.length(); cat++) {
                JSONObject jsonObject = jsonArray.getJSONObject(cat);
                CategoryWithProducts category = new CategoryWithProducts();
                // Each category key is optional, and a missing key leaves that field unset. getInt
                // on "o" throws for text that is not a number, which abandons the whole page and
                // returns null.
                if (jsonObject.has("id")) {
                    category.set_cId(jsonObject.getString("id"));
                }
                if (jsonObject.has("f")) {
                    category.set_cIsFeat(jsonObject.getString("f"));
                }
                if (jsonObject.has("o")) {
                    category.set_cOrder(jsonObject.getInt("o"));
                }
                if (jsonObject.has("n")) {
                    category.set_cName(toTitleCase(jsonObject.optString("n")));
                }
                // Logs an empty string when "n" is absent, since optString returns "" for missing
                // keys.
                Log.e("Category", jsonObject.optString("n"));
                if (jsonObject.has("i")) {
                    category.set_cImage(jsonObject.getString("i"));
                }
                // optString yields the text "null" for a JSON null, so the else branch stores an
                // empty parent. Any other value must be an object holding "id", and the stored
                // parent is that id. A missing "pc" gives "", which makes getJSONObject throw and
                // the page return null.
                if (!jsonObject.optString("pc").equalsIgnoreCase("null"))
                    category.set_cParentName(jsonObject.getJSONObject("pc").getString("id"));
                else
                    category.set_cParentName("");

                // When "prs" is absent, set_cListProd is never called, so the category keeps
                // whatever product list it had when it was constructed.
                if (jsonObject.has("prs")) {
                    JSONArray jsonArrayProducts = jsonObject.getJSONArray("prs");
                    Log.e("prs", jsonArrayProducts.toString());
                    ArrayList<ProductDetail> prd = new ArrayList<ProductDetail>();
                    for (int i = 0; i < jsonArrayProducts.length(); i++) {
                        JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(i);

                        // A product is kept only when all seven keys are present. A product
                        // missing any of them is neither stored nor returned, and no message is
                        // logged.
                        if (jsonObjectProduct.has("id")
                                && (jsonObjectProduct.has("i"))
                                && (jsonObjectProduct.has("f"))
                                && (jsonObjectProduct.has("p"))
                                && (jsonObjectProduct.has("sd"))
                                && (jsonObjectProduct.has("s"))
                                && (jsonObjectProduct.has("t"))
                                ) {
                            ProductDetail product = new ProductDetail();
                            product.setSku(jsonObjectProduct.optString("sku"));
                            product.setProd_id(jsonObjectProduct.optString("id"));
                            product.setRating_score(jsonObjectProduct.optString("rs"));
                            product.setRating_votes(jsonObjectProduct.optString("rv"));
                            product.setBank(jsonObjectProduct.optString("b"));
                            product.setCod(jsonObjectProduct.optString("c"));
                            product.setDesc(jsonObjectProduct.optString("d"));
                            // Every product built here is marked active, whatever the response
                            // says.
                            product.setIsActive("true");
                            product.setIsFeatured(jsonObjectProduct.optString("f"));
                            product.setShort_desc(jsonObjectProduct.optString("sd"));
                            product.setPrice(jsonObjectProduct.optString("p"));
                            product.setModified(jsonObjectProduct.optString("md"));
                            product.setStock(jsonObjectProduct.optString("s"));
                            product.setTitle(toTitleCase(jsonObjectProduct.optString("t")));
                            // Links the product to the enclosing category's id. If that category
                            // had no "id", this is whatever get_cId returns for an unset field.
                            product.setCategory(category.get_cId());
                            // Always a ten-slot array. optString puts "" in each slot whose key is
                            // missing, so a product with only "i" and "i2" gets eight empty
                            // strings after its two images.
                            product.setImages(new String[]{
                                    jsonObjectProduct.optString("i"),
                                    jsonObjectProduct.optString("i2"),
                                    jsonObjectProduct.optString("i3"),
                                    jsonObjectProduct.optString("i4"),
                                    jsonObjectProduct.optString("i5"),
                                    jsonObjectProduct.optString("i6"),
                                    jsonObjectProduct.optString("i7"),
                                    jsonObjectProduct.optString("i8"),
                                    jsonObjectProduct.optString("i9"),
                                    jsonObjectProduct.optString("i10")
                            });
                            product.setImages_zoom(new String[]{
                                    jsonObjectProduct.optString("zi"),
                                    jsonObjectProduct.optString("zi2"),
                                    jsonObjectProduct.optString("zi3"),
                                    jsonObjectProduct.optString("zi4"),
                                    jsonObjectProduct.optString("zi5"),
                                    jsonObjectProduct.optString("zi6"),
                                    jsonObjectProduct.optString("zi7"),
                                    jsonObjectProduct.optString("zi8"),
                                    jsonObjectProduct.optString("zi9"),
                                    jsonObjectProduct.optString("zi10")
                            });
                            product.setImages_desc(new String[]{
                                    jsonObjectProduct.optString("di"),
                                    jsonObjectProduct.optString("di2"),
                                    jsonObjectProduct.optString("di3"),
                                    jsonObjectProduct.optString("di4"),
                                    jsonObjectProduct.optString("di5"),
                                    jsonObjectProduct.optString("di6"),
                                    jsonObjectProduct.optString("di7"),
                                    jsonObjectProduct.optString("di8"),
                                    jsonObjectProduct.optString("di9"),
                                    jsonObjectProduct.optString("di10")
                            });
                            product.setDiscount(jsonObjectProduct.optString("dp"));
                            product.setOption1_name(jsonObjectProduct.optString("opt1"));
                            product.setOption2_name(jsonObjectProduct.optString("opt2"));
                            product.setOption3_name(jsonObjectProduct.optString("opt3"));


                            // Each attribute entry needs a "key" object. Without one,
                            // optJSONObject returns null and the following call throws
                            // NullPointerException. The generic catch below handles that, and the
                            // page returns null.
                            if (jsonObjectProduct.has("attrs")) {
                                DatabaseHandler db_attr = new DatabaseHandler(ctx);
                                JSONArray attrs = jsonObjectProduct.optJSONArray("attrs");
                                for (int j = 0; j < attrs.length(); j++) {
                                    JSONObject attr = attrs.optJSONObject(j);
                                    AttributeValue attributeValue = new AttributeValue();
                                    attributeValue.setAttribute_key_id(attr.optJSONObject("key").optString("id"));
                                    attributeValue.setValue(attr.optString("value"));
                                    attributeValue.setProd_id(jsonObjectProduct.optString("id"));
                                    // Attribute values are stored before the product row itself,
                                    // and they are keyed by the product's "id".
                                    db_attr.addAttrValue(attributeValue);
                                }

                            }
                            // The product goes to the database and to the category's list in the
                            // same step, so the two hold the same products.
                            db.addallproduct(product);
                            prd.add(product);
                        }
                    }
                    category.set_cListProd(prd);
                }

                // Categories are stored even when they have no products, or when every one of
                // their products failed the key check.
                db.addcategory(category);
                catlst.add(category);
            }
            return catlst;
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("error", "" + ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("error", "" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "" + e);
        }


        return null;
    }

    /**
     * Parses the subcategories of a single category. These are found in the "sc" array of the
     * first element of "objects", and each one is stored with its products, the same way
     * add_category stores top-level categories. This method does not update any next-page URL, and
     * it does not read the "o" order key.
     */
    public static ArrayList<CategoryWithProducts> parse_sub_categories(HttpResponse res, Context ctx) {

        try {
            // convert inputstream to string
            InputStream inputStream = res.getEntity().getContent();
            String result = Utils.convertInputStreamToString(inputStream);
            Log.e("tag", "data sent from cust=" + result);


            JSONObject replyjson = new JSONObject(result);

            // An empty "objects" array makes getJSONObject(0) throw, and the method returns null.
            // A missing "sc" gives a null array, which throws NullPointerException at the loop and
            // also returns null.
            JSONArray json_sub_cat = replyjson.getJSONArray("objects").getJSONObject(0).optJSONArray("sc");

            DatabaseHandler db = new DatabaseHandler(ctx);
            ArrayList<CategoryWithProducts> catlst = new ArrayList<CategoryWithProducts>();

            for (int cat = 0; cat < json_sub_cat.length(); cat++) {
                JSONObject jsonObject = json_sub_cat.getJSONObject(cat);
                CategoryWithProducts category = new CategoryWithProducts();
                if (jsonObject.has("id")) {
                    category.set_cId(jsonObject.getString("id"));
                }
                if (jsonObject.has("f")) {
                    category.set_cIsFeat(jsonObject.getString("f"));
                }
                if (jsonObject.has("n")) {
                    category.set_cName(toTitleCase(jsonObject.optString("n")));
                }
                Log.e("Category", jsonObject.optString("n"));
                if (jsonObject.has("i")) {
                    category.set_cImage(jsonObject.getString("i"));
                }
                // The same "pc" rule as add_category applies: the key must be JSON null or an
                // object holding "id".
                if (!jsonObject.optString("pc").equalsIgnoreCase("null"))
                    category.set_cParentName(jsonObject.getJSONObject("pc").getString("id"));
                else
                    category.set_cParentName("");

                if (jsonObject.has("prs")) {
                    JSONArray jsonArrayProducts = jsonObject.getJSONArray("prs");
                    Log.e("prs", jsonArrayProducts.toString());
                    ArrayList<ProductDetail> prd = new ArrayList<ProductDetail>();
                    for (int i = 0; i < jsonArrayProducts.length(); i++) {
                        JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(i);

                        // A product must have all seven keys to be stored or returned. Any product
                        // missing one of them is skipped silently.
                        if (jsonObjectProduct.has("id")
                                && (jsonObjectProduct.has("i"))
                                && (jsonObjectProduct.has("f"))
                                && (jsonObjectProduct.has("p"))
                                && (jsonObjectProduct.has("sd"))
                                && (jsonObjectProduct.has("s"))
                                && (jsonObjectProduct.has("t"))
                                ) {
                            ProductDetail product = new ProductDetail();
                            product.setSku(jsonObjectProduct.optString("sku"));
                            product.setProd_id(jsonObjectProduct.optString("id"));
                            product.setRating_score(jsonObjectProduct.optString("rs"));
                            product.setRating_votes(jsonObjectProduct.optString("rv"));
                            product.setBank(jsonObjectProduct.optString("b"));
                            product.setCod(jsonObjectProduct.optString("c"));
                            product.setDesc(jsonObjectProduct.optString("d"));
                            product.setIsActive("true");
                            product.setIsFeatured(jsonObjectProduct.optString("f"));
                            product.setShort_desc(jsonObjectProduct.optString("sd"));
                            product.setPrice(jsonObjectProduct.optString("p"));
                            product.setModified(jsonObjectProduct.optString("md"));
                            product.setStock(jsonObjectProduct.optString("s"));
                            product.setTitle(toTitleCase(jsonObjectProduct.optString("t")));
                            // Products are linked to the subcategory's own id, not to the id of
                            // the parent category that was queried.
                            product.setCategory(category.get_cId());
                            product.setImages(new String[]{
                                    jsonObjectProduct.optString("i"),
                                    jsonObjectProduct.optString("i2"),
                                    jsonObjectProduct.optString("i3"),
                                    jsonObjectProduct.optString("i4"),
                                    jsonObjectProduct.optString("i5"),
                                    jsonObjectProduct.optString("i6"),
                                    jsonObjectProduct.optString("i7"),
                                    jsonObjectProduct.optString("i8"),
                                    jsonObjectProduct.optString("i9"),
                                    jsonObjectProduct.optString("i10")
                            });
                            product.setImages_zoom(new String[]{
                                    jsonObjectProduct.optString("zi"),
                                    jsonObjectProduct.optString("zi2"),
                                    jsonObjectProduct.optString("zi3"),
                                    jsonObjectProduct.optString("zi4"),
                                    jsonObjectProduct.optString("zi5"),
                                    jsonObjectProduct.optString("zi6"),
                                    jsonObjectProduct.optString("zi7"),
                                    jsonObjectProduct.optString("zi8"),
                                    jsonObjectProduct.optString("zi9"),
                                    jsonObjectProduct.optString("zi10")
                            });
                            product.setImages_desc(new String[]{
                                    jsonObjectProduct.optString("di"),
                                    jsonObjectProduct.optString("di2"),
                                    jsonObjectProduct.optString("di3"),
                                    jsonObjectProduct.optString("di4"),
                                    jsonObjectProduct.optString("di5"),
                                    jsonObjectProduct.optString("di6"),
                                    jsonObjectProduct.optString("di7"),
                                    jsonObjectProduct.optString("di8"),
                                    jsonObjectProduct.optString("di9"),
                                    jsonObjectProduct.optString("di10")
                            });
                            product.setDiscount(jsonObjectProduct.optString("dp"));
                            product.setOption1_name(jsonObjectProduct.optString("opt1"));
                            product.setOption2_name(jsonObjectProduct.optString("opt2"));
                            product.setOption3_name(jsonObjectProduct.optString("opt3"));


                            // Attribute entries without a "key" object throw NullPointerException.
                            // The generic catch turns that into a null return for the whole
                            // response.
                            if (jsonObjectProduct.has("attrs")) {
                                DatabaseHandler db_attr = new DatabaseHandler(ctx);
                                JSONArray attrs = jsonObjectProduct.optJSONArray("attrs");
                                for (int j = 0; j < attrs.length(); j++) {
                                    JSONObject attr = attrs.optJSONObject(j);
                                    AttributeValue attributeValue = new AttributeValue();
                                    attributeValue.setAttribute_key_id(attr.optJSONObject("key").optString("id"));
                                    attributeValue.setValue(attr.optString("value"));
                                    attributeValue.setProd_id(jsonObjectProduct.optString("id"));
                                    db_attr.addAttrValue(attributeValue);
                                }

                            }
                            db.addallproduct(product);
                            prd.add(product);
                        }
                    }
                    category.set_cListProd(prd);
                }
                // The subcategory row is written after all of its products, so an exception inside
                // the product loop leaves those products stored but not the subcategory.
                db.addcategory(category);
                catlst.add(category);
            }
            return catlst;
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("error", "" + ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("error", "" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "" + e);
        }
        return null;
    }

    /**
     * Reads a single category object whose products sit directly under "prs", and stores each
     * qualifying product and its attributes. catlst is never filled, so on success the caller gets
     * an empty list and on failure null. The products reach callers only through the database.
     */
    public static ArrayList<CategoryWithProducts> add_products(HttpResponse res, Context ctx) {

        try {
            // convert inputstream to string
            InputStream inputStream = res.getEntity().getContent();
            String result = Utils.convertInputStreamToString(inputStream);
            Log.e("tag", "data sent from cust=" + result);
            JSONObject replyjson = new JSONObject(result);

            DatabaseHandler db = new DatabaseHandler(ctx);
            ArrayList<CategoryWithProducts> catlst = new ArrayList<CategoryWithProducts>();


            // A response without "prs" stores nothing and still returns the empty list.
            if (replyjson.has("prs")) {
                JSONArray jsonArrayProducts = replyjson.getJSONArray("prs");
                Log.e("prs", jsonArrayProducts.toString());
                ArrayList<ProductDetail> prd = new ArrayList<ProductDetail>();

                for (int i = 0; i < jsonArrayProducts.length(); i++) {
                    JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(i);

                    // The same seven-key check as the catalog parsers. Products that fail it are
                    // dropped silently.
                    if (jsonObjectProduct.has("id")
                            && (jsonObjectProduct.has("i"))
                            && (jsonObjectProduct.has("f"))
                            && (jsonObjectProduct.has("p"))
                            && (jsonObjectProduct.has("sd"))
                            && (jsonObjectProduct.has("s"))
                            && (jsonObjectProduct.has("t"))
                            ) {
                        ProductDetail product = new ProductDetail();
                        product.setSku(jsonObjectProduct.optString("sku"));
                        product.setProd_id(jsonObjectProduct.optString("id"));
                        product.setRating_score(jsonObjectProduct.optString("rs"));
                        product.setRating_votes(jsonObjectProduct.optString("rv"));
                        product.setBank(jsonObjectProduct.optString("b"));
                        product.setCod(jsonObjectProduct.optString("c"));
                        product.setDesc(jsonObjectProduct.optString("d"));
                        product.setIsActive("true");
                        product.setIsFeatured(jsonObjectProduct.optString("f"));
                        product.setShort_desc(jsonObjectProduct.optString("sd"));
                        product.setPrice(jsonObjectProduct.optString("p"));
                        product.setModified(jsonObjectProduct.optString("md"));
                        product.setStock(jsonObjectProduct.optString("s"));
                        product.setTitle(toTitleCase(jsonObjectProduct.optString("t")));
                        // The category id is read from the response root once per product. If the
                        // root has no "id", the first qualifying product throws JSONException, and
                        // the method returns null before storing that product.
                        product.setCategory(replyjson.getString("id"));
                        product.setImages(new String[]{
                                jsonObjectProduct.optString("i"),
                                jsonObjectProduct.optString("i2"),
                                jsonObjectProduct.optString("i3"),
                                jsonObjectProduct.optString("i4"),
                                jsonObjectProduct.optString("i5"),
                                jsonObjectProduct.optString("i6"),
                                jsonObjectProduct.optString("i7"),
                                jsonObjectProduct.optString("i8"),
                                jsonObjectProduct.optString("i9"),
                                jsonObjectProduct.optString("i10")
                        });
                        product.setImages_zoom(new String[]{
                                jsonObjectProduct.optString("zi"),
                                jsonObjectProduct.optString("zi2"),
                                jsonObjectProduct.optString("zi3"),
                                jsonObjectProduct.optString("zi4"),
                                jsonObjectProduct.optString("zi5"),
                                jsonObjectProduct.optString("zi6"),
                                jsonObjectProduct.optString("zi7"),
                                jsonObjectProduct.optString("zi8"),
                                jsonObjectProduct.optString("zi9"),
                                jsonObjectProduct.optString("zi10")
                        });
                        product.setImages_desc(new String[]{
                                jsonObjectProduct.optString("di"),
                                jsonObjectProduct.optString("di2"),
                                jsonObjectProduct.optString("di3"),
                                jsonObjectProduct.optString("di4"),
                                jsonObjectProduct.optString("di5"),
                                jsonObjectProduct.optString("di6"),
                                jsonObjectProduct.optString("di7"),
                                jsonObjectProduct.optString("di8"),
                                jsonObjectProduct.optString("di9"),
                                jsonObjectProduct.optString("di10")
                        });
                        product.setDiscount(jsonObjectProduct.optString("dp"));
                        product.setOption1_name(jsonObjectProduct.optString("opt1"));
                        product.setOption2_name(jsonObjectProduct.optString("opt2"));
                        product.setOption3_name(jsonObjectProduct.optString("opt3"));


                        // Each attribute needs a "key" object. Without one, the
                        // NullPointerException reaches the generic catch, and the products stored
                        // before it stay in the database.
                        if (jsonObjectProduct.has("attrs")) {
                            DatabaseHandler db_attr = new DatabaseHandler(ctx);
                            JSONArray attrs = jsonObjectProduct.optJSONArray("attrs");
                            for (int j = 0; j < attrs.length(); j++) {
                                JSONObject attr = attrs.optJSONObject(j);
                                AttributeValue attributeValue = new AttributeValue();
                                attributeValue.setAttribute_key_id(attr.optJSONObject("key").optString("id"));
                                attributeValue.setValue(attr.optString("value"));
                                attributeValue.setProd_id(jsonObjectProduct.optString("id"));
                                db_attr.addAttrValue(attributeValue);
                            }

                        }
                        db.addallproduct(product);
                        prd.add(product);
                    }


                }
            }

            return catlst;

        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("error", "" + ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("error", "" + ex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "" + e);
        }


        return null;
    }

    /**
     * Parses one page of search results under "objects". It stores the next-page URL in
     * Category.next_url and writes every product, with no required-key check, to the database.
     * Only JSONException and IOException are caught. A runtime error, such as a null catid or an
     * attribute without "key", propagates to the caller.
     */
    public static ArrayList<ProductDetail> add_product_search(HttpResponse res, Context ctx, String catid) {

        try {
            // convert inputstream to string
            String result = Utils.convertInputStreamToString(res.getEntity().getContent());
            Log.e("tag", "data sent from cust=" + result);

            JSONObject jobj = new JSONObject(result);
            // The next-page URL is set before any product is parsed, so it changes even when this
            // page later fails. JSON null, meaning there is no further page, stores null.
            Category.next_url = jobj.getJSONObject("meta").isNull("next") ? null : jobj.getJSONObject("meta").getString("next");
            JSONArray jsonArray = jobj.getJSONArray("objects");
            DatabaseHandler db = new DatabaseHandler(ctx);
            ArrayList<ProductDetail> product = new ArrayList<ProductDetail>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectProduct = jsonArray.getJSONObject(i);

                ProductDetail prd = new ProductDetail();
                prd.setSku(jsonObjectProduct.optString("sku"));
                prd.setProd_id(jsonObjectProduct.optString("id"));
                prd.setRating_score(jsonObjectProduct.optString("rs"));
                prd.setRating_votes(jsonObjectProduct.optString("rv"));
                prd.setBank(jsonObjectProduct.optString("b"));
                prd.setCod(jsonObjectProduct.optString("c"));
                prd.setDesc(jsonObjectProduct.optString("d"));
                // Search results are marked active regardless of their content.
                prd.setIsActive("true");
                prd.setIsFeatured(jsonObjectProduct.optString("f"));
                prd.setShort_desc(jsonObjectProduct.optString("sd"));
                prd.setPrice(jsonObjectProduct.optString("p"));
                prd.setModified(jsonObjectProduct.optString("md"));
                prd.setStock(jsonObjectProduct.optString("s"));
                prd.setTitle(toTitleCase(jsonObjectProduct.optString("t")));
                // A non-empty catid overrides the product's own category. For example, catid "7"
                // gives every result category "7". Otherwise the id inside "cat" is used, and
                // without "cat" the category stays unset.
                if (!catid.isEmpty()) {
                    prd.setCategory(catid);
                } else if (jsonObjectProduct.has("cat"))
                    prd.setCategory(jsonObjectProduct.getJSONObject("cat").getString("id"));
                prd.setImages(new String[]{
                        jsonObjectProduct.optString("i"),
                        jsonObjectProduct.optString("i2"),
                        jsonObjectProduct.optString("i3"),
                        jsonObjectProduct.optString("i4"),
                        jsonObjectProduct.optString("i5"),
                        jsonObjectProduct.optString("i6"),
                        jsonObjectProduct.optString("i7"),
                        jsonObjectProduct.optString("i8"),
                        jsonObjectProduct.optString("i9"),
                        jsonObjectProduct.optString("i10")
                });
                prd.setImages_zoom(new String[]{
                        jsonObjectProduct.optString("zi"),
                        jsonObjectProduct.optString("zi2"),
                        jsonObjectProduct.optString("zi3"),
                        jsonObjectProduct.optString("zi4"),
                        jsonObjectProduct.optString("zi5"),
                        jsonObjectProduct.optString("zi6"),
                        jsonObjectProduct.optString("zi7"),
                        jsonObjectProduct.optString("zi8"),
                        jsonObjectProduct.optString("zi9"),
                        jsonObjectProduct.optString("zi10")
                });
                prd.setImages_desc(new String[]{
                        jsonObjectProduct.optString("di"),
                        jsonObjectProduct.optString("di2"),
                        jsonObjectProduct.optString("di3"),
                        jsonObjectProduct.optString("di4"),
                        jsonObjectProduct.optString("di5"),
                        jsonObjectProduct.optString("di6"),
                        jsonObjectProduct.optString("di7"),
                        jsonObjectProduct.optString("di8"),
                        jsonObjectProduct.optString("di9"),
                        jsonObjectProduct.optString("di10")
                });
                prd.setDiscount(jsonObjectProduct.optString("dp"));
                prd.setOption1_name(jsonObjectProduct.optString("opt1"));
                prd.setOption2_name(jsonObjectProduct.optString("opt2"));
                prd.setOption3_name(jsonObjectProduct.optString("opt3"));


                if (jsonObjectProduct.has("attrs")) {
                    DatabaseHandler db_attr = new DatabaseHandler(ctx);
                    JSONArray attrs = jsonObjectProduct.optJSONArray("attrs");
                    for (int j = 0; j < attrs.length(); j++) {
                        JSONObject attr = attrs.optJSONObject(j);
                        AttributeValue attributeValue = new AttributeValue();
                        attributeValue.setAttribute_key_id(attr.optJSONObject("key").optString("id"));
                        attributeValue.setValue(attr.optString("value"));
                        attributeValue.setProd_id(jsonObjectProduct.optString("id"));
                        db_attr.addAttrValue(attributeValue);
                    }

                }


                // The product is added to the result list before it is written to the database.
                // The list and the stored rows still match unless addallproduct throws.
                product.add(prd);
                db.addallproduct(prd);
            }
            return product;

        } catch (JSONException ex) {
            ex.printStackTrace();

        } catch (IOException ex) {
            ex.printStackTrace();

        }

        return null;
    }

    /**
     * Parses a wishlist split into "items.available" and "items.unavailable". Both parts go into
     * one list, available products first, and nothing is written to the database. A response
     * without "items" makes optJSONObject return null, and the NullPointerException that follows
     * is not caught here.
     */
    public static ArrayList<ProductDetail> parse_product_wishlist(HttpResponse res, Context ctx) {

        try {
            // convert inputstream to string
            InputStream inputStream = res.getEntity().getContent();
            String result = Utils.convertInputStreamToString(inputStream);
            Log.d("tag", "data sent from cust=" + result);

            JSONObject jObjectitems = new JSONObject(result).optJSONObject("items");

            JSONArray jsonAvailable = jObjectitems.getJSONArray("available");
            JSONArray jsonUnavailable = jObjectitems.getJSONArray("unavailable");
            ArrayList<ProductDetail> product = new ArrayList<ProductDetail>();
            for (int i = 0; i < jsonAvailable.length(); i++) {
                JSONObject jsonObjectProduct = jsonAvailable.getJSONObject(i);
                // The ten-key check only decides which products are considered. The getString
                // calls below also require every other key they read, such as rating_score, bank
                // and image5, and one absent key makes the whole method return null.
                if (jsonObjectProduct.has("discounted_price") &&
                        jsonObjectProduct.has("id") &&
                        jsonObjectProduct.has("image") &&
                        jsonObjectProduct.has("initial_stock") &&
                        jsonObjectProduct.has("is_active") &&
                        jsonObjectProduct.has("is_featured") &&
                        jsonObjectProduct.has("price") &&
                        jsonObjectProduct.has("short_description") &&
                        jsonObjectProduct.has("stock") &&
                        jsonObjectProduct.has("title")
                        ) {
                    ProductDetail prd = new ProductDetail();
                    // Unlike the catalog parsers, this response uses full key names and getString,
                    // so an absent value aborts the parse instead of becoming an empty string.
                    prd.setProd_id(jsonObjectProduct.getString("id"));
                    prd.setRating_score(jsonObjectProduct.getString("rating_score"));
                    prd.setRating_votes(jsonObjectProduct.getString("rating_votes"));
                    prd.setBank(jsonObjectProduct.getString("bank"));
                    prd.setCod(jsonObjectProduct.getString("cod"));
                    prd.setPayment_gateway(jsonObjectProduct.getString("payment_gateway"));
                    prd.setDesc(jsonObjectProduct.getString("description"));
                    prd.setInitialStock(jsonObjectProduct.getString("initial_stock"));
                    prd.setIsActive(jsonObjectProduct.getString("is_active"));
                    prd.setIsFeatured(jsonObjectProduct.getString("is_featured"));
                    prd.setOption1_name(jsonObjectProduct.getString("option1_name"));
                    prd.setOption2_name(jsonObjectProduct.getString("option2_name"));
                    prd.setOption3_name(jsonObjectProduct.getString("option3_name"));
                    prd.setShort_desc(jsonObjectProduct.getString("short_description"));
                    prd.setPrice(jsonObjectProduct.getString("price"));
                    prd.setModified(jsonObjectProduct.getString("modified"));
                    prd.setDiscount(jsonObjectProduct.getString("discounted_price"));
                    prd.setWeight(jsonObjectProduct.getString("weight"));
                    prd.setStock(jsonObjectProduct.getString("stock"));
                    prd.setTitle(toTitleCase(jsonObjectProduct.getString("title")));
                    // Wishlist products carry five image slots per kind, not the ten slots used by
                    // the catalog parsers.
                    prd.setImages(new String[]{
                            jsonObjectProduct.getString("image"),
                            jsonObjectProduct.getString("image2"),
                            jsonObjectProduct.getString("image3"),
                            jsonObjectProduct.getString("image4"),
                            jsonObjectProduct.getString("image5")
                    });
                    prd.setImages_zoom(new String[]{
                            jsonObjectProduct.getString("zoom_image"),
                            jsonObjectProduct.getString("zoom_image2"),
                            jsonObjectProduct.getString("zoom_image3"),
                            jsonObjectProduct.getString("zoom_image4"),
                            jsonObjectProduct.getString("zoom_image5")
                    });
                    prd.setImages_desc(new String[]{
                            jsonObjectProduct.getString("desc_image"),
                            jsonObjectProduct.getString("desc_image2"),
                            jsonObjectProduct.getString("desc_image3"),
                            jsonObjectProduct.getString("desc_image4"),
                            jsonObjectProduct.getString("desc_image5")
                    });
                    product.add(prd);
                }

            }
            // Unavailable products go through exactly the same checks and mapping, and are
            // appended after the available ones without any marker. Their is_active and stock come
            // from the response.
            for (int i = 0; i < jsonUnavailable.length(); i++) {
                JSONObject jsonObjectProduct = jsonUnavailable.getJSONObject(i);
                if (jsonObjectProduct.has("discounted_price") &&
                        jsonObjectProduct.has("id") &&
                        jsonObjectProduct.has("image") &&
                        jsonObjectProduct.has("initial_stock") &&
                        jsonObjectProduct.has("is_active") &&
                        jsonObjectProduct.has("is_featured") &&
                        jsonObjectProduct.has("price") &&
                        jsonObjectProduct.has("short_description") &&
                        jsonObjectProduct.has("stock") &&
                        jsonObjectProduct.has("title")
                        ) {
                    ProductDetail prd = new ProductDetail();
                    prd.setProd_id(jsonObjectProduct.getString("id"));
                    prd.setRating_score(jsonObjectProduct.getString("rating_score"));
                    prd.setRating_votes(jsonObjectProduct.getString("rating_votes"));
                    prd.setBank(jsonObjectProduct.getString("bank"));
                    prd.setCod(jsonObjectProduct.getString("cod"));
                    prd.setPayment_gateway(jsonObjectProduct.getString("payment_gateway"));
                    prd.setDesc(jsonObjectProduct.getString("description"));
                    prd.setInitialStock(jsonObjectProduct.getString("initial_stock"));
                    prd.setIsActive(jsonObjectProduct.getString("is_active"));
                    prd.setIsFeatured(jsonObjectProduct.getString("is_featured"));
                    prd.setOption1_name(jsonObjectProduct.getString("option1_name"));
                    prd.setOption2_name(jsonObjectProduct.getString("option2_name"));
                    prd.setOption3_name(jsonObjectProduct.getString("option3_name"));
                    prd.setShort_desc(jsonObjectProduct.getString("short_description"));
                    prd.setPrice(jsonObjectProduct.getString("price"));
                    prd.setModified(jsonObjectProduct.getString("modified"));
                    prd.setDiscount(jsonObjectProduct.getString("discounted_price"));
                    prd.setWeight(jsonObjectProduct.getString("weight"));
                    prd.setStock(jsonObjectProduct.getString("stock"));
                    prd.setTitle(toTitleCase(jsonObjectProduct.getString("title")));
                    prd.setImages(new String[]{
                            jsonObjectProduct.getString("image"),
                            jsonObjectProduct.getString("image2"),
                            jsonObjectProduct.getString("image3"),
                            jsonObjectProduct.getString("image4"),
                            jsonObjectProduct.getString("image5")
                    });
                    prd.setImages_zoom(new String[]{
                            jsonObjectProduct.getString("zoom_image"),
                            jsonObjectProduct.getString("zoom_image2"),
                            jsonObjectProduct.getString("zoom_image3"),
                            jsonObjectProduct.getString("zoom_image4"),
                            jsonObjectProduct.getString("zoom_image5")
                    });
                    prd.setImages_desc(new String[]{
                            jsonObjectProduct.getString("desc_image"),
                            jsonObjectProduct.getString("desc_image2"),
                            jsonObjectProduct.getString("desc_image3"),
                            jsonObjectProduct.getString("desc_image4"),
                            jsonObjectProduct.getString("desc_image5")
                    });
                    product.add(prd);
                }

            }

            return product;

        } catch (JSONException ex) {
            ex.printStackTrace();

        } catch (IOException ex) {
            ex.printStackTrace();

        }

        return null;
    }

    /**
     * Builds one product from a detail response that uses full key names. Every key is optional
     * and nothing is written to the database. Absent scalar keys leave their fields unset instead
     * of failing.
     */
    public static ProductDetail add_product_detail(HttpResponse res) {

        try {
            // convert inputstream to string
            InputStream inputStream = res.getEntity().getContent();
            String result = Utils.convertInputStreamToString(inputStream);
            Log.d("tag", "data from new product=" + result);
            JSONObject jsonObject = new JSONObject(result);
            ProductDetail product = new ProductDetail();
            if (jsonObject.has("id")) {
                product.setProd_id(jsonObject.getString("id"));
            }
            if (jsonObject.has("is_featured")) {
                product.setIsFeatured(jsonObject.getString("is_featured"));
            }
            if (jsonObject.has("is_active")) {
                product.setIsActive(jsonObject.getString("is_active"));
            }
            if (jsonObject.has("price")) {
                product.setPrice(jsonObject.getString("price"));
            }
            if (jsonObject.has("rating_score")) {
                product.setRating_score(jsonObject.getString("rating_score"));
            }
            if (jsonObject.has("discounted_price")) {
                product.setDiscount(jsonObject.getString("discounted_price"));
            }
            if (jsonObject.has("rating_votes")) {
                product.setRating_votes(jsonObject.getString("rating_votes"));
            }
            if (jsonObject.has("short_description")) {
                product.setShort_desc(jsonObject.getString("short_description"));
            }

            if (jsonObject.has("description")) {
                product.setDesc(jsonObject.getString("description"));
            }

            // The current stock is also recorded as the initial stock, because this response is
            // read as having only one stock value.
            if (jsonObject.has("stock")) {
                product.setStock(jsonObject.getString("stock"));
                product.setInitialStock(jsonObject.getString("stock"));
            }
            if (jsonObject.has("storeid")) {
                product.setStoreID(jsonObject.getString("storeid"));
            }
            if (jsonObject.has("title")) {
                product.setTitle(toTitleCase(jsonObject.getString("title")));
            }

            // The image arrays always have five slots, but a missing key leaves its slot as Java
            // null rather than the empty string the other parsers use. With only "image" present,
            // slots one to four are null.
            String[] images = new String[5];
            if (jsonObject.has("image")) {
                images[0] = jsonObject.getString("image");
            }
            if (jsonObject.has("image2")) {
                images[1] = jsonObject.getString("image2");
            }
            if (jsonObject.has("image3")) {
                images[2] = jsonObject.getString("image3");
            }
            if (jsonObject.has("image4")) {
                images[3] = jsonObject.getString("image4");
            }
            if (jsonObject.has("image5")) {
                images[4] = jsonObject.getString("image5");
            }
            product.setImages(images);


            String[] desc_images = new String[5];
            if (jsonObject.has("desc_image")) {
                desc_images[0] = jsonObject.getString("desc_image");
            }
            if (jsonObject.has("desc_image2")) {
                desc_images[1] = jsonObject.getString("desc_image2");
            }
            if (jsonObject.has("desc_image3")) {
                desc_images[2] = jsonObject.getString("desc_image3");
            }
            if (jsonObject.has("desc_image4")) {
                desc_images[3] = jsonObject.getString("desc_image4");
            }
            if (jsonObject.has("desc_image5")) {
                desc_images[4] = jsonObject.getString("desc_image5");
            }
            product.setImages_desc(desc_images);

            // Zoom images are filled after description images. Every array has fixed positions, so
            // "zoom_image3" always lands at index 2.
            String[] zoom_images = new String[5];
            if (jsonObject.has("zoom_image")) {
                zoom_images[0] = jsonObject.getString("zoom_image");
            }
            if (jsonObject.has("zoom_image2")) {
                zoom_images[1] = jsonObject.getString("zoom_image2");
            }
            if (jsonObject.has("zoom_image3")) {
                zoom_images[2] = jsonObject.getString("zoom_image3");
            }
            if (jsonObject.has("zoom_image4")) {
                zoom_images[3] = jsonObject.getString("zoom_image4");
            }
            if (jsonObject.has("zoom_image5")) {
                zoom_images[4] = jsonObject.getString("zoom_image5");
            }
            product.setImages_zoom(zoom_images);

            return product;
        } catch (JSONException ex) {
            ex.printStackTrace();

        } catch (IOException ex) {
            ex.printStackTrace();

        }

        return null;
    }

    /**
     * Serializes each cart product into a JSONObject, using the keys that getCartfromJSON reads
     * back. A JSONException stops the loop and returns the items built so far. A price that is not
     * numeric makes Float.parseFloat throw NumberFormatException, which is not caught here.
     */
    public static JSONArray getJSONfromCart(Cart cart) {
        JSONArray cartArray = new JSONArray();
        ArrayList<CartProduct> cartmodel = cart.getProducts();
        try {
            for (int i = 0; i < cartmodel.size(); i++) {
                JSONObject details = new JSONObject();
                details.put("id", cartmodel.get(i).getProdID());

                details.put("title", cartmodel.get(i).getName());

                // Price is stored as a JSON number, not as text. getCartfromJSON reads it back
                // with getString, so the price it gets is the number's text form.
                details.put("price", Float.parseFloat(cartmodel.get(i).getPrice()));

                details.put("quantity", cartmodel.get(i).getQuantity());

                details.put("stock", cartmodel.get(i).getStock());

                details.put("image", cartmodel.get(i).getImage());

                details.put("cat_id", cartmodel.get(i).getCatID());

                details.put("bank", cartmodel.get(i).getBank());
                // A Java null or the text "null" is written as "". getCartfromJSON turns "" back
                // into "null", so a missing discount makes the round trip as "null".
                if (cartmodel.get(i).getDiscountedPrice() != null && !cartmodel.get(i).getDiscountedPrice().equalsIgnoreCase("null"))
                    details.put("discounted_price", cartmodel.get(i).getDiscountedPrice());
                else
                    details.put("discounted_price", "");

                details.put("COD", cartmodel.get(i).getCodAvailable());

                details.put("storeid", cartmodel.get(i).getStoreID());

                // These three attribute keys always carry the fixed values "0", "-" and "-", and
                // getCartfromJSON does not read any of them.
                details.put("attr_id", "0");

                details.put("attr_unit", "-");

                details.put("attr_value", "-");

                details.put("optionValue1", cartmodel.get(i).getVariantOption1Value());

                details.put("optionValue2", cartmodel.get(i).getVariantOption2Value());

                details.put("optionValue3", cartmodel.get(i).getVariantOption3Value());

                details.put("variant_id", cartmodel.get(i).getVariantId());

                details.put("hash", cartmodel.get(i).getProduct_hash());

                details.put("options", cartmodel.get(i).getOptions());

                details.put("options_charge", cartmodel.get(i).getOption_price());
                details.put("ws_discount_price", cartmodel.get(i).getWs_discounted_price());

                cartArray.put(details);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cartArray;
    }

    /**
     * Rebuilds a Cart from the JSONArray written by getJSONfromCart. Every key is optional. A
     * JSONException stops the loop and returns the products already added, dropping the one being
     * read, because addProduct runs last.
     */
    public static Cart getCartfromJSON(JSONArray json) {
        Cart cart = new Cart();
        try {
            for (int i = 0; i < json.length(); i++) {
                CartProduct cartProduct = new CartProduct();
                JSONObject cartobject = json.getJSONObject(i);
                if (cartobject.has("id")) cartProduct.setProdID(cartobject.getString("id"));
                if (cartobject.has("title")) cartProduct.setName(cartobject.getString("title"));
                if (cartobject.has("price")) cartProduct.setPrice(cartobject.getString("price"));
                // getString followed by parseInt accepts both a JSON number like 2 and the text
                // "2". Text such as "2.0" throws NumberFormatException, which is not caught here.
                if (cartobject.has("quantity"))
                    cartProduct.setQuantity(Integer.parseInt(cartobject.getString("quantity")));
                if (cartobject.has("stock"))
                    cartProduct.setStock(Integer.parseInt(cartobject.getString("stock")));
                if (cartobject.has("image")) cartProduct.setImage(cartobject.getString("image"));
                if (cartobject.has("cat_id")) cartProduct.setCatID(cartobject.getString("cat_id"));
                if (cartobject.has("storeid")) cartProduct.setStoreID(cartobject.getString("storeid"));
                // COD must be numeric, or a boolean-like value that getInt cannot coerce.
                // Otherwise it throws JSONException and ends the loop.
                if (cartobject.has("COD")) cartProduct.setCodAvailable(cartobject.getInt("COD"));
                if (cartobject.has("bank")) cartProduct.setBank(cartobject.getString("bank"));
                if (cartobject.has("discounted_price")) {
                    // An empty discount becomes the text "null", which reverses the mapping done
                    // in getJSONfromCart.
                    if (cartobject.getString("discounted_price").equalsIgnoreCase(""))
                        cartProduct.setDiscountedPrice("null");
                    else
                        cartProduct.setDiscountedPrice(cartobject.getString("discounted_price"));
                }
                if (cartobject.has("variant_id"))
                    cartProduct.setVariantId(cartobject.getString("variant_id"));
                if (cartobject.has("optionValue1"))
                    cartProduct.setVariantOption1Value(cartobject.getString("optionValue1"));
                if (cartobject.has("optionValue2"))
                    cartProduct.setVariantOption2Value(cartobject.getString("optionValue2"));
                if (cartobject.has("optionValue3"))
                    cartProduct.setVariantOption3Value(cartobject.getString("optionValue3"));
                if (cartobject.has("hash"))
                    cartProduct.setProduct_hash(cartobject.getString("hash"));
                if (cartobject.has("options"))
                    cartProduct.setOptions(cartobject.getString("options"));
                if (cartobject.has("options_charge"))
                    cartProduct.setOption_price(cartobject.getString("options_charge"));
                // Parsed with parseFloat, so text that is not numeric throws NumberFormatException
                // out of this method.
                if (cartobject.has("ws_discount_price"))
                    cartProduct.setWs_discounted_price(Float.parseFloat(cartobject.getString("ws_discount_price")));
                cart.addProduct(cartProduct);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cart;
    }

    /**
     * Builds and posts a notification from a JSON message with "type", "title", "message" and
     * "notif_id". Whatever goes wrong while reading the message, a notification is still built and
     * posted with the fields set up to that point.
     */
    public static void showNotification(JSONObject message, Context ctx) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        int notificationId = 0;
        Integer resourceId = 0;
        Bitmap headImage = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
        try {

            // resourceId ends up as the launcher icon on every path, including both branches of
            // the type check.
            if (resourceId == 0) {
                resourceId = R.mipmap.ic_launcher;
            }
            // A missing "type" throws here, before any title or text is set, so the builder is
            // posted with no content and id 0.
            String msgType = message.getString("type");
            if (msgType.equals("error")) {
                resourceId = R.mipmap.ic_launcher;
            } else {
                resourceId = R.mipmap.ic_launcher;
            }
            builder.setContentTitle(message.getString("title"))
                    .setContentText(message.getString("message")).setAutoCancel(true)
                    .setSmallIcon(resourceId)
                    .setTicker(message.getString("message"));

            // Missing or non-numeric "notif_id" leaves the id at 0. NotificationManager replaces
            // any earlier notification posted with the same id.
            notificationId = message.getInt("notif_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Notification notification = builder.build();

        notificationManager.notify(notificationId, notification);

    }

    /**
     * Parses a JSON array of orders into Orders objects, but only when the status is 200. Any
     * other status returns an empty list, after the body has been read and logged. A JSONException
     * stops the loop and returns the orders parsed so far.
     */
    public static ArrayList<Orders> reset_order_db(HttpResponse response, SharedPreferences.Editor edit) {
        ArrayList<Orders> cur_orders = new ArrayList<Orders>();
        try {
            // convert inputstream to string
            InputStream inputStream = response.getEntity().getContent();
            String result = Utils.convertInputStreamToString(inputStream);
            Log.d("order data = ", "order_data" + result);
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONArray reply = new JSONArray(result);

                for (int i = 0; i < reply.length(); i++) {
                    JSONObject order = reply.getJSONObject(i);


                    String resource_uri = order.optString("id");
                    String order_id = order.optString("orderid");
                    String created = order.optString("created");
                    String firstname = order.optString("firstname");
                    String lastname = order.optString("lastname");
                    String email = order.optString("email");
                    String address = order.optString("address");
                    String city = order.optString("city");
                    String state = order.optString("state");
                    String pin = order.optString("code");
                    String county = order.optString("county");
                    String mobile = order.optString("contact");
                    String payment_method = order.optString("payment_method");
                    String payment_status = order.optString("payment_status");
                    String status = order.optString("order_status");
                    String order_json = order.optString("order_json");
                    String is_archived = order.optString("is_archived");


                    // order_json must itself be valid JSON text. A missing or malformed value
                    // throws JSONException, which ends the loop at this order.
                    JSONObject json = new JSONObject(order_json);
                    Float total = 0.0f;
                    // The total is derived rather than read. With subtotal "100", shipping_charge
                    // "20" and cod_charge "5", it is 125.0 and is stored as "125.0". Without
                    // "subtotal", "net_order" is used in its place. shipping_charge and cod_charge
                    // are always required, and text that is not numeric throws
                    // NumberFormatException, which is not caught here.
                    if (json.has("subtotal")) {
                        total += Float.parseFloat(json.getString("subtotal")) + Float.parseFloat(json.getString("shipping_charge"));
                        total += Float.parseFloat(json.getString("cod_charge"));
                    } else {
                        total += Float.parseFloat(json.getString("net_order")) + Float.parseFloat(json.getString("shipping_charge"));
                        total += Float.parseFloat(json.getString("cod_charge"));
                    }
                    String total_order = String.valueOf(total);

                    String taxes = order.optString("taxes");
                    // Turns Python-style quoted text into JSON quoting. For example, {u'vat':
                    // u'5'} first becomes {'vat': '5'} and then {"vat": "5"}. Every single quote
                    // is replaced, including any inside values.
                    String taxes_json = taxes.replace("u'", "'").replace("'", "\"");
                    // order_json is passed in two argument positions, both as the raw text from
                    // the response.
                    Orders order_details = new Orders(order_id, created, firstname, lastname, email, address, city, state, pin,
                            county, mobile, total_order, payment_method, order_json, payment_status, status, order_json, resource_uri, is_archived, taxes_json);
                    cur_orders.add(order_details);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return cur_orders;
    }

    /**
     * Replaces the stored testimonials with the "objects" list from the response. The table is
     * cleared before the body is read, so a failed request or parse leaves only the testimonials
     * added before the failure.
     */
    public static ArrayList<Feedback> getFeedbacks(HttpResponse res, Context ctx) {
        ArrayList<Feedback> cur_feedback = new ArrayList<Feedback>();
        DatabaseHandler db = new DatabaseHandler(ctx);
        db.removeTestimonials();

        try {
            // convert inputstream to string
            InputStream inputStream = res.getEntity().getContent();
            String result = Utils.convertInputStreamToString(inputStream);
            Log.d("tag", "data sent from cust=" + result);
            JSONObject jObject = new JSONObject(result);
            JSONArray feeds = jObject.getJSONArray("objects");
            for (int i = 0; i < feeds.length(); i++) {

                // Missing fields become empty strings, and a missing "publish" becomes false, so
                // every object in the array is stored.
                Feedback feed = new Feedback(feeds.getJSONObject(i).optString("name"),
                        feeds.getJSONObject(i).optString("feedback"),
                        feeds.getJSONObject(i).optString("image"),
                        feeds.getJSONObject(i).optString("id"),
                        feeds.getJSONObject(i).optString("storeid"),
                        feeds.getJSONObject(i).optBoolean("publish"));
                db.addTestimonial(feed);
                cur_feedback.add(feed);
            }
            // The testimonial_updated flag is set only after the whole array has been stored. An
            // exception skips this step, and the method returns the partial list.
            SharedPreferences.Editor editor = ctx.getSharedPreferences("Users", Context.MODE_PRIVATE).edit();
            editor.putBoolean("testimonial_updated", true);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cur_feedback;
    }

    /**
     * Returns "required" or "not_required" depending on whether the server's "time" is newer than
     * last_updated_time. It also caches the order settings in preferences. An IOException returns
     * "" instead. Both times must be decimal long values, because Long.parseLong throws
     * NumberFormatException, which is not caught.
     */
    public static String get_query_message(HttpResponse httpResponse, String last_updated_time, Context context) {
        String required = "";
        Log.d("The sync msg: ", "sync ");
        try {
            String result = Utils.convertInputStreamToString(httpResponse.getEntity().getContent());
            Log.d("The sync msg: ", "sync " + result);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                SharedPreferences.Editor editor = context.getSharedPreferences("Users", Context.MODE_PRIVATE).edit();
                required = jsonObject.getString("time");
                // With no stored time, the server time is saved and a sync is required. With
                // stored "1000" and server "1005", "1005" is saved and the result is "required".
                // With server "1000", the result is "not_required" and nothing is saved.
                if (last_updated_time.equalsIgnoreCase("")) {
                    editor.putString("last_updated_time", required);
                    editor.commit();
                    required = "required";
                } else if (!last_updated_time.equalsIgnoreCase("") &&
                        Long.parseLong(required) > Long.parseLong(last_updated_time)) {
                    editor.putString("last_updated_time", required);
                    editor.commit();
                    required = "required";
                } else
                    required = "not_required";

                // These settings are written even when no sync is needed. If "ordersettings" is
                // absent, the first getJSONObject throws before any put, and the result becomes
                // "required" even though the newer time was already committed.
                try {
                    editor.putBoolean("cancellation_enabled", jsonObject.getJSONObject("ordersettings").optBoolean("cancellation_enabled"));
                    editor.putString("cancellation_period", jsonObject.getJSONObject("ordersettings").optString("cancellation_period"));
                    editor.putString("store_currency", jsonObject.getJSONObject("ordersettings").optString("store_currency"));
                    editor.putString("local_currency", jsonObject.getJSONObject("ordersettings").optString("loc_currency"));
                    editor.commit();
                } catch (JSONException e) {
                    required = "required";
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                // Unparseable text, or a body without "time", reports "required" without saving
                // any time.
                required = "required";
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();

        }
        return required;
    }

    /**
     * Parses the single order under "order" when the status is 200. Here the total is taken
     * directly from "total_order" rather than computed. Any other status or any exception returns
     * the default Orders, because orderDetail is only replaced once every field has parsed.
     */
    public static Orders extractOrder(HttpResponse httpResponse) {
        Orders orderDetail = new Orders();
        try {
            String result = Utils.convertInputStreamToString(httpResponse.getEntity().getContent());
            Log.d("order data = ", "order_data" + result);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                JSONObject order = new JSONObject(result).getJSONObject("order");
                String resource_uri = order.optString("id");
                String order_id = order.optString("orderid");
                String created = order.optString("created");
                String firstname = order.optString("firstname");
                String lastname = order.optString("lastname");
                String email = order.optString("email");
                String address = order.optString("address");
                String city = order.optString("city");
                String state = order.optString("state");
                String pin = order.optString("code");
                String county = order.optString("county");
                String mobile = order.optString("contact");
                String total_order = order.optString("total_order");
                String payment_method = order.optString("payment_method");
                String payment_status = order.optString("payment_status");
                String status = order.optString("order_status");
                String order_json = order.optString("order_json");
                String is_archived = order.optString("is_archived");

                // Turns escaped quotes into plain ones before parsing, so {\"a\":1} becomes
                // {"a":1}. Re-serializing with toString yields compact JSON. The raw text is still
                // passed as the later argument.
                String unescaped_json = order_json.replace("\\\"", "\"");
                JSONObject json = new JSONObject(unescaped_json);
                String normalized_json = json.toString();

                String taxes = order.optString("taxes");
                // Applies the same quote conversion as reset_order_db, so u'x' becomes "x".
                String taxes_json = taxes.replace("u'", "'").replace("'", "\"");
                orderDetail = new Orders(order_id, created, firstname, lastname, email, address, city, state, pin,
                        county, mobile, total_order, payment_method, normalized_json, payment_status, status, order_json, resource_uri, is_archived, taxes_json);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return orderDetail;
    }

    /**
     * Trims the text, lowercases all of it, then title-cases each character that follows a space
     * character. For example, "  hELLO wORLD " becomes "Hello World". Character.isSpaceChar is
     * false for tabs and hyphens, so "x-ray" becomes "X-ray". A null argument throws
     * NullPointerException.
     */
    public static String toTitleCase(String str) {
        StringBuilder s = new StringBuilder();
        boolean nextTitleCase = true;
        // toLowerCase uses the default locale, so the same input can give different letters on
        // devices set to different languages.
        for (char c : str.trim().toLowerCase().toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            s.append(c);
        }
        return s.toString();
    }

    /**
     * Replaces the stored attribute groups and keys with those from "objects". The removal runs
     * first, so any failure, which the catch-all swallows, leaves only the groups and keys stored
     * before that point.
     */
    public static void parse_attributes(HttpResponse response, Context ctx) {
        try {

            DatabaseHandler db = new DatabaseHandler(ctx);
            db.removeAllAttributres();
            InputStream inputStream = response.getEntity().getContent();
            String att_response = Utils.convertInputStreamToString(inputStream);
            JSONArray attributes = new JSONObject(att_response).optJSONArray("objects");
            for (int i = 0; i < attributes.length(); i++) {
                JSONObject attriInfo = attributes.optJSONObject(i);
                AttributeGroup attributeGroup = new AttributeGroup();
                attributeGroup.setGroup_id(attriInfo.optString("id"));
                attributeGroup.setName(attriInfo.optString("name"));
                attributeGroup.setSort(attriInfo.optString("sort_order"));
                // A group's category ids are joined with a trailing "#". Categories with ids 3 and
                // 7 give "3#7#". Without a "categories" array, the group's category field is left
                // unset.
                if (attriInfo.optJSONArray("categories") != null) {
                    String cat_ids = "";
                    for (int j = 0; j < attriInfo.optJSONArray("categories").length(); j++) {
                        cat_ids += (attriInfo.optJSONArray("categories").optJSONObject(j).optString("id") + "#");
                    }
                    attributeGroup.setCat_id(cat_ids);
                }
                db.addAttrGroup(attributeGroup);

                // Each group must have a "keys" array. Otherwise length() throws
                // NullPointerException and parsing stops after that group has already been stored.
                JSONArray attributes_key = attriInfo.optJSONArray("keys");

                for (int k = 0; k < attributes_key.length(); k++) {
                    JSONObject attriInfoKey = attributes_key.optJSONObject(k);
                    AttributeKey attributeKey = new AttributeKey();
                    attributeKey.setAttribute_key_id(attriInfoKey.optString("id"));
                    // Each key is linked to its group by the group's "id", repeated on every key
                    // row.
                    attributeKey.setGroup_id(attriInfo.optString("id"));
                    attributeKey.setName(attriInfoKey.optString("name"));
                    attributeKey.setSort(attriInfoKey.optString("sort_order"));
                    attributeKey.setFilterable(attriInfoKey.optString("filterable"));
                    db.addAttrKey(attributeKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Replaces the stored store regions with those from "objects". Every region needs all five
     * fields, because getString throws on a missing one. That stops the loop, leaving the regions
     * stored before it, and the catch-all returns silently.
     */
    public static void add_store_region(HttpResponse response, Context ctx) {
        try {

            DatabaseHandler db = new DatabaseHandler(ctx);
            db.removeStoreCurrency();
            InputStream inputStream = response.getEntity().getContent();
            String response_str = Utils.convertInputStreamToString(inputStream);
            JSONArray regions = new JSONObject(response_str).optJSONArray("objects");
            for (int i = 0; i < regions.length(); i++) {
                JSONObject info = regions.optJSONObject(i);
                StoreRegionModel region = new StoreRegionModel();
                region.setCountry(info.getString("country"));
                region.setCountry_name(info.getString("country_name"));
                region.setCurrency(info.getString("currency"));
                region.setExchange_rate(info.getString("exchange_rate"));
                region.setId(info.getString("id"));
                db.addStoreRegion(region);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses variant products from text that the caller has already read. It uses the short keys
     * of the catalog parsers and requires only "id" and "p". Nothing is stored. A response without
     * "objects" throws NullPointerException, which is not caught here.
     */
    public static ArrayList<ProductDetail> parse_variants(String response) {
        ArrayList<ProductDetail> variants = new ArrayList<ProductDetail>();
        try {
            JSONObject jobj = new JSONObject(response);
            JSONArray jsonArray = jobj.optJSONArray("objects");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectProduct = jsonArray.getJSONObject(i);
                // A variant missing "id" or "p" is skipped. Other keys default to empty strings,
                // so a variant with no images gets ten "" slots in each array.
                if (jsonObjectProduct.has("id") && jsonObjectProduct.has("p")) {
                    ProductDetail prd = new ProductDetail();
                    prd.setProd_id(jsonObjectProduct.optString("id"));
                    prd.setPrice(jsonObjectProduct.optString("p"));
                    prd.setModified(jsonObjectProduct.optString("md"));
                    prd.setStock(jsonObjectProduct.optString("s"));
                    prd.setImages(new String[]{
                            jsonObjectProduct.optString("i"),
                            jsonObjectProduct.optString("i2"),
                            jsonObjectProduct.optString("i3"),
                            jsonObjectProduct.optString("i4"),
                            jsonObjectProduct.optString("i5"),
                            jsonObjectProduct.optString("i6"),
                            jsonObjectProduct.optString("i7"),
                            jsonObjectProduct.optString("i8"),
                            jsonObjectProduct.optString("i9"),
                            jsonObjectProduct.optString("i10")
                    });
                    prd.setImages_zoom(new String[]{
                            jsonObjectProduct.optString("zi"),
                            jsonObjectProduct.optString("zi2"),
                            jsonObjectProduct.optString("zi3"),
                            jsonObjectProduct.optString("zi4"),
                            jsonObjectProduct.optString("zi5"),
                            jsonObjectProduct.optString("zi6"),
                            jsonObjectProduct.optString("zi7"),
                            jsonObjectProduct.optString("zi8"),
                            jsonObjectProduct.optString("zi9"),
                            jsonObjectProduct.optString("zi10")
                    });
                    prd.setImages_desc(new String[]{
                            jsonObjectProduct.optString("di"),
                            jsonObjectProduct.optString("di2"),
                            jsonObjectProduct.optString("di3"),
                            jsonObjectProduct.optString("di4"),
                            jsonObjectProduct.optString("di5"),
                            jsonObjectProduct.optString("di6"),
                            jsonObjectProduct.optString("di7"),
                            jsonObjectProduct.optString("di8"),
                            jsonObjectProduct.optString("di9"),
                            jsonObjectProduct.optString("di10")
                    });
                    prd.setDiscount(jsonObjectProduct.optString("dp"));
                    prd.setOption1_name(jsonObjectProduct.optString("opt1"));
                    prd.setOption2_name(jsonObjectProduct.optString("opt2"));
                    prd.setOption3_name(jsonObjectProduct.optString("opt3"));
                    variants.add(prd);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return variants;
    }

    /**
     * Parses product options under "objects". Each option has a nested "option" object giving its
     * name and type, and a "values" array whose entries carry an "option_value" object. The
     * catch-all returns the options completed before any failure, so a malformed option ends the
     * list at that point.
     */
    public static ArrayList<ProductOptionModel> parse_product_options(HttpResponse httpResponse, Context context) {
        ArrayList<ProductOptionModel> list = new ArrayList<>();
        try {
            // convert inputstream to string
            InputStream inputStream = httpResponse.getEntity().getContent();
            String result = Utils.convertInputStreamToString(inputStream);
            Log.e("Product options ", result);
            JSONObject jobj = new JSONObject(result);
            JSONArray options = jobj.optJSONArray("objects");
            for(int i=0; i<options.length();i++){
                JSONObject jsonObject = options.optJSONObject(i);
                // getJSONObject requires "option", and a missing one throws and ends the list. The
                // option's own "id", charges and required flag come from the outer object, not
                // from this one.
                JSONObject jsonObj2 = jsonObject.getJSONObject("option");
                ProductOptionModel productOptionModel = new ProductOptionModel();
                productOptionModel.setId(jsonObject.optString("id"));
                productOptionModel.setName(jsonObj2.optString("name"));
                productOptionModel.setType(jsonObj2.optString("type"));
                productOptionModel.setChargeable(jsonObject.optBoolean("chargeable"));
                productOptionModel.setCharges(jsonObject.optString("charges"));
                productOptionModel.setRequired(jsonObject.optBoolean("required"));
                JSONArray values = jsonObject.optJSONArray("values");
                ArrayList<ProductOptionValue> value_list = new ArrayList<>();
                for(int j=0;j<values.length();j++){
                    JSONObject json1 = values.optJSONObject(j);
                    ProductOptionValue opt1 = new ProductOptionValue();
                    opt1.setId(json1.optString("id"));
                    opt1.setResource_uri(json1.optString("resource_uri"));
                    // Each value entry must have "option_value", or optJSONObject returns null and
                    // the next call throws. That drops the current option and every option after
                    // it.
                    opt1.setImage(json1.optJSONObject("option_value").optString("image"));
                    opt1.setText(json1.optJSONObject("option_value").optString("text"));
                    opt1.setSort_order(json1.optJSONObject("option_value").optString("sort_order"));
                    value_list.add(opt1);
                }
                productOptionModel.setProductOptionValues(value_list);
                list.add(productOptionModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
