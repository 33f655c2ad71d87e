/*
 * Runs Parser's static methods on real responses from the ShopServer, fetched through GetRequest
 * by the get helper. Each test checks both the returned objects and what they leave in
 * DatabaseHandler, in the "Users" preferences and in the static next-page fields of AllCategories
 * and Category. Catalogue and attribute requests use the V2 base, product detail and testimonials
 * use DATA, and the order, wishlist and tracking tests fetch their own URLs. Orders and the
 * wishlist need a session, obtained by driving the Login activity. join reduces a list to one
 * comma-joined string of a getter's values, so each assertion compares a single string.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.Orders;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Parser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private static final String V2 = "http://shop.example/store/api/v2/";
    private static final String DATA = "http://store.example/store/api/data/";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * db reads back what the parsers are asserted to have stored.
     */
    private final DatabaseHandler db = new DatabaseHandler(context);

    @BeforeClass
    public static void shop() throws Exception {
        ShopServer.start();
    }

    @Test
    public void categoryAndProductParsersReturnAndStoreTheShopsCatalogue() throws Exception {
        ArrayList<CategoryWithProducts> cats = Parser.add_category(get(V2 + "category/?format=json&id=3,11,21&limit=2&prod_limit=2"), context);
        assertEquals("Accessories,Tees", join(cats, "get_cName"));
        // Tees has parent "1", while Accessories has an empty parent, shown as nothing before the
        // comma.
        assertEquals(",1", join(cats, "get_cParentName"));
        assertEquals("Classic Red Tee,Navy Crew Tee", join(cats.get(1).get_cListProd(), "getTitle"));
        // With limit 2, the next-page query is the request's own query with offset=2 appended.
        assertEquals("?format=json&id=3,11,21&limit=2&prod_limit=2&offset=2", AllCategories.url_next_f_cat);
        // Only Accessories, the entry with no parent, is stored as a parent category.
        assertEquals("Accessories", join(db.getAllParentCategories(), "getname"));
        assertEquals("Tees", db.getCatNameFromId("11"));
        assertEquals("499.00,549.00", join(db.getAllProducts("11"), "getPrice"));
        assertEquals("Classic Red Tee", join(db.getFeaturedProducts(10), "getTitle"));

        assertEquals("Sneakers,Boots", join(Parser.parse_sub_categories(get(V2 + "category/?format=json&id=2&subcategories=1&prod_limit=4"), context), "get_cName"));
        assertEquals("Sneakers,Boots", join(db.getAllSubCategories("2"), "getname"));
        // Products from the subcategory request are stored under category id 22.
        assertEquals("Leather Ankle Boots", join(db.getAllProducts("22"), "getTitle"));

        List<ProductDetail> featured = Parser.add_product_search(get(V2 + "product/?format=json&limit=10&f=true"), context, "");
        // The empty category argument makes a featured search spanning categories 11, 12, 21 and
        // 31.
        assertEquals("11,11,12,21,31", join(featured, "getCategory"));
        List<ProductDetail> tees = Parser.add_product_search(get(V2 + "product/?format=json&cat=11&limit=10"), context, "11");
        assertEquals(10, tees.size());
        // A full page of 10 leaves a next query with offset=10.
        assertEquals("?format=json&cat=11&limit=10&offset=10", Category.next_url);
        assertEquals(10, db.getAllProducts("11").size());
        // After both searches, the database holds ten products for category 11, and the featured
        // count has grown from one to five.
        assertEquals(5, db.getFeaturedProducts(10).size());
    }

    @Test
    public void attributeGroupsKeysAndValuesAreStoredAndMatchedByWholeCategoryId() throws Exception {
        Parser.parse_attributes(get(V2 + "attribute-group/?format=json&limit=100&k=1&v=1&cat=1"), context);
        Parser.add_product_search(get(V2 + "product/?format=json&cat=11&limit=10&attrs=1"), context, "11");
        // Ids "1" and "2" each yield one group; the test's name states that the match is on the
        // whole category id.
        assertEquals("Apparel", join(db.getProductAttributeGroupForCategory("1"), "getName"));
        assertEquals("Footwear", join(db.getProductAttributeGroupForCategory("2"), "getName"));
        assertEquals("3,4", join(db.getProductAttributeKeyForGroupId("2"), "getAttribute_key_id"));
        assertEquals("Color,Material", join(db.getProductAttributeKeyForGroupId("3"), "getName"));
        // Filterable flags are kept per key, in the same order as the names above.
        assertEquals("true,false", join(db.getProductAttributeKeyForGroupId("3"), "getFilterable"));
        assertEquals("M,L,S", join(db.getProductAttributeValues("2"), "getValue"));
        // Key 1 has nine values, while key 2 has the three sizes M, L and S.
        assertEquals(9, db.getProductAttributeValues("1").size());
        assertEquals("1,2", join(db.getAttrValuesForProd("6"), "getAttr_id"));
        // Product 6's value for attribute 1 is stored as a single string that includes its "#"
        // suffix.
        assertEquals("Blue#0000FF,M", join(db.getAttrValuesForProd("6"), "getAttr_value"));
    }

    @Test
    public void productDetailAndTestimonialsReadTheDataApi() throws Exception {
        ProductDetail sneakers = Parser.add_product_detail(get(DATA + "product/14/?format=json"));
        // Title, price, discount, first image path and store id are joined into one string for a
        // single comparison.
        assertEquals("Canvas Sneakers 1799.00 1499.00 /media/p14.png 1", sneakers.getTitle() + " " + sneakers.getPrice()
                + " " + sneakers.getDiscount() + " " + sneakers.getImages()[0] + " " + sneakers.getStoreID());
        ProductDetail tee = Parser.add_product_detail(get(DATA + "product/2/?format=json"));
        assertEquals("Navy Crew Tee A navy crew neck tee for every day.", tee.getTitle() + " " + tee.getDesc());

        assertEquals("Asha Rao,Vikram Shah,Meera Iyer", join(Parser.getFeedbacks(get(DATA + "testimonial/?format=json&limit=20"), context), "getName"));
        // Parsing testimonials also sets testimonial_updated in the "Users" preferences.
        assertEquals(true, context.getSharedPreferences("Users", 0).getBoolean("testimonial_updated", false));
    }

    @Test
    public void ordersWishListAndTrackedOrderParse() throws Exception {
        String orders = "http://store.example/user/orders/?format=json";
        SharedPreferences.Editor edit = context.getSharedPreferences("Users", 0).edit();
        // Without a session, the orders response parses to an empty list.
        assertEquals(0, Parser.reset_order_db(get(orders), edit).size());
        login();
        ArrayList<Orders> mine = Parser.reset_order_db(get(orders), edit);
        assertEquals("ORD10001,ORD10002,ORD10003", join(mine, "getOrder_id"));
        // Totals come back as doubles and print with one decimal place.
        assertEquals("878.0,999.0,1928.0", join(mine, "getTotal_order"));
        assertEquals("Pune,Pune,Mumbai", join(mine, "getCity"));

        List<ProductDetail> wished = Parser.parse_product_wishlist(get("http://store.example/user/wishlist/?format=json"), context);
        assertEquals("Classic Red Tee,Canvas Sneakers,Black Graphic Tee", join(wished, "getTitle"));
        assertEquals("499.00,1799.00,649.00", join(wished, "getPrice"));

        String track = "http://demoshop.example/track-order/?trackid=ORD10003&trackemail=";
        Orders order = Parser.extractOrder(get(track + "demo@shop.example"));
        assertEquals("ORD10003 1928.00 4 Lake Road COD", order.getOrder_id() + " " + order.getTotal_order() + " "
                + order.getAddress() + " " + order.getPayment_method());
        // A wrong email still yields an Orders object, but with no order id.
        assertNull(Parser.extractOrder(get(track + "other@shop.example")).getOrder_id());
    }

    @Test
    public void cartSurvivesTheJsonRoundTrip() throws Exception {
        Cart cart = new Cart();
        cart.addProduct(line("14", "Canvas Sneakers", "1799.00", "1499.00", 2));
        cart.addProduct(line("2", "Navy Crew Tee", "549.00", null, 1));
        // The cart is turned into JSON text and parsed back, so only what the JSON holds survives.
        Cart back = Parser.getCartfromJSON(new JSONArray(Parser.getJSONfromCart(cart).toString()));
        assertEquals("14,2", join(back.getProducts(), "getProdID"));
        assertEquals("Canvas Sneakers,Navy Crew Tee", join(back.getProducts(), "getName"));
        // Prices return without their decimals, while the discounted price keeps "1499.00" and the
        // missing one stays null.
        assertEquals("1799,549", join(back.getProducts(), "getPrice"));
        assertEquals("1499.00,null", join(back.getProducts(), "getDiscountedPrice"));
        assertEquals("2,1", join(back.getProducts(), "getQuantity"));
        assertEquals("21,11", join(back.getProducts(), "getCatID"));
        // The count of 3 is the sum of the quantities 2 + 1, not the two lines.
        assertEquals(3, Utils.cartCount(back));
    }

    private static CartProduct line(String id, String name, String price, String discounted, int quantity) {
        CartProduct product = new CartProduct();
        product.setProdID(id);
        product.setName(name);
        product.setPrice(price);
        product.setDiscountedPrice(discounted);
        product.setQuantity(quantity);
        product.setStock(5);
        // Product 14 goes to category 21 and every other id to 11, matching the category check
        // after the round trip.
        product.setCatID(id.equals("14") ? "21" : "11");
        return product;
    }

    private void login() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.login).performClick();
        // The login click counts as done once a session id appears in the "Users" preferences.
        final SharedPreferences users = context.getSharedPreferences("Users", 0);
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                return users.contains("sessionid");
            }
        });
    }

    private HttpResponse get(String url) throws Exception {
        // A one-element array lets the anonymous callback hand its response back to this method.
        final HttpResponse[] got = new HttpResponse[1];
        new GetRequest(new Callbacks() {
            public void preexecute(String url) {
            }

            public void processResponse(HttpResponse response, String url) {
                try {
                    // BufferedHttpEntity keeps the body in memory, so the parsers can read it
                    // after the callback returns. A failure is rethrown unchecked because the
                    // callback cannot throw a checked exception.
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                got[0] = response;
            }

            public void postexecute(String url, int status) {
            }

            public HttpPost preparePostData(String url, HttpPost httpPost) {
                // The post is passed on unchanged.
                return httpPost;
            }
        }, url, context);
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                // The wait ends once processResponse has stored a response.
                return got[0] != null;
            }
        });
        return got[0];
    }

    private static String join(List<?> items, String getter) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            // Getters are found by name with no arguments, so only public no-argument methods
            // work; a null value prints as "null".
            text.append(",").append(item.getClass().getMethod(getter).invoke(item));
        }
        // Dropping the leading comma turns ",Sneakers,Boots" into "Sneakers,Boots", and an empty
        // list gives "".
        return text.length() == 0 ? "" : text.substring(1);
    }
}
