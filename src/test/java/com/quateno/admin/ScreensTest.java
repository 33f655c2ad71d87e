/*
 * Drives whole screens through Robolectric against the shop: the MainActivity menu, login,
 * sign-up, password change, orders, wish list, profile, addresses, search, product details and
 * cart. Results are read from toasts, views and the "Users" shared preferences. Screens are
 * chained by next, which takes the Intent an activity started and builds the activity it names.
 * Anything that waits on the network goes through ShopServer.idleUntil, which pumps the main
 * looper until a condition holds. Within each test the steps depend on one another, since a login
 * writes the preferences that later screens and the badge read.
 */
package com.quateno.admin;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void shop() throws Exception {
        // Starts the shop once for the class, unless port 443 on this machine already answers.
        ShopServer.start();
    }

    // Sign up from Login's link, log in with the filled form, change the password.
    @Test
    public void signUpLogInAndChangePassword() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Login login = menu(main, R.id.login, Login.class);
        // An empty email is rejected with a toast before any request is made.
        assertEquals("Please enter email", click(login, R.id.login));
        login.findViewById(R.id.signUp).performClick();
        SignUp signUp = next(login, SignUp.class);
        fill(signUp, R.id.fname, "Asha", R.id.lname, "Rao", R.id.email, "demo@shop.example",
                R.id.contact, "98765abcde", R.id.password, "pass1234", R.id.c_password, "pass9999");
        // Only the mismatch is reported, even though the contact number holds letters and the
        // email is taken.
        assertEquals("Passwords do not match, Please enter same passwords", click(signUp, R.id.signup));
        fill(signUp, R.id.c_password, "pass1234");
        // With matching passwords, the contact error and the email error come together in one
        // toast, joined by " , ".
        assertEquals("Enter a valid 10 digit contact number , An account with this email already exists",
                click(signUp, R.id.signup));
        // nanoTime makes the address new on every run, so it cannot already exist on the shop.
        String email = "asha" + System.nanoTime() + "@shop.example";
        fill(signUp, R.id.email, email, R.id.contact, "9123456780");
        signUp.findViewById(R.id.signup).performClick();
        // Sign-up finishes asynchronously; the wait ends once SignUp has started its next
        // activity.
        ShopServer.idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Login filled = next(signUp, Login.class);
        // The Login screen opened after sign-up arrives with the new email and password already
        // filled in.
        assertEquals(email, text(filled, R.id.email));
        assertEquals("pass1234", text(filled, R.id.password));
        assertEquals("Logged in successfully", click(filled, R.id.login));
        assertEquals("Asha", prefs().getString("userName", ""));
        // Paused and resumed before checking, so that MainActivity's menu reflects the new login.
        controller.pause().resume();
        assertLoggedIn(main);
        ChangePassword change = menu(main, R.id.changePass, ChangePassword.class);
        assertEquals("Please enter a new password", click(change, R.id.save));
        fill(change, R.id.oldPass, "wrong", R.id.newPass, "next5678", R.id.confirmPass, "next0000");
        // A mismatch is caught locally, before the old password is checked.
        assertEquals("Passwords do not match", click(change, R.id.save));
        fill(change, R.id.confirmPass, "next5678");
        // The shop's error text is shown with "\r\n" appended.
        assertEquals("Current password is incorrect\r\n", click(change, R.id.save));
        fill(change, R.id.oldPass, "pass1234");
        assertEquals("Password updated", click(change, R.id.save));
        // a short error value is shown whole
        change.processResponse(response(400, "{\"status\":\"error\",\"detail\":\"No\"}"), "");
        // The callbacks are fed a built response directly, with no request at all. postexecute
        // with "failed" and 400 shows the detail value, again followed by "\r\n".
        change.postexecute("failed", 400);
        assertEquals("No\r\n", ShadowToast.getTextOfLatestToast());
    }

    // A wrong password, then the signed-in user's screens, then an expired session.
    @Test
    public void logInThenOrdersWishListProfileAndAddresses() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Login login = menu(main, R.id.login, Login.class);
        fill(login, R.id.email, "demo@shop.example", R.id.password, "demo1234x");
        assertEquals("Invalid email or password", click(login, R.id.login));
        fill(login, R.id.password, "demo1234");
        assertEquals("Logged in successfully", click(login, R.id.login));
        assertEquals("Demo", prefs().getString("userName", ""));
        assertEquals("1", prefs().getString("userId", ""));
        // The session is stored as the raw cookie header, so it begins with "sessionid=".
        assertEquals(0, prefs().getString("sessionid", "").indexOf("sessionid="));
        controller.pause().resume();
        assertLoggedIn(main);

        Orders orders = menu(main, R.id.myOrder, Orders.class);
        ListView orderList = (ListView) orders.findViewById(R.id.orderList);
        // The list has no adapter until the orders have loaded.
        ShopServer.idleUntil(() -> orderList.getAdapter() != null);
        assertEquals(3, orderList.getCount());
        // The second line of each row joins the date, status and total, separated by two spaces.
        assertRow(orderList, 0, "Order #ORD10001", "2026-11-02T10:15:00  Delivered  Total: 878.0");
        assertRow(orderList, 2, "Order #ORD10003", "2026-12-05T11:05:00  Placed  Total: 1928.0");
        shadowOf(orderList).performItemClick(2);
        // Clicking the third row opens UpdateOrder for that same order.
        UpdateOrder order = next(orders, UpdateOrder.class);
        assertEquals("Order #ORD10003", text(order, R.id.orderId));
        assertEquals("Payment: COD (Pending)", text(order, R.id.payment));
        assertEquals("Total: 1928.0", text(order, R.id.total));
        assertEquals("Deliver to: 4 Lake Road, Mumbai, Maharashtra - 400050", text(order, R.id.address));

        WishList wishList = menu(main, R.id.wishlist, WishList.class);
        RecyclerView grid = (RecyclerView) wishList.findViewById(R.id.wishList);
        // Waits for all three wish-list items to be bound.
        ShopServer.idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Classic Red Tee", cellTitle(grid, 0));
        assertEquals("Canvas Sneakers", cellTitle(grid, 1));
        assertEquals("Black Graphic Tee", cellTitle(grid, 2));
        // Opening the second cell shows the details of that same product.
        assertEquals("Canvas Sneakers", text(open(wishList, grid, 1), R.id.title));

        Profile profile = menu(main, R.id.profile, Profile.class);
        assertEquals("Name: Demo", text(profile, R.id.name));
        assertEquals("Email: demo@shop.example", text(profile, R.id.email));
        assertEquals("Contact: 9876543210", text(profile, R.id.contact));

        MyAddresses addresses = menu(main, R.id.myAdd, MyAddresses.class);
        ListView addressList = (ListView) addresses.findViewById(R.id.addressList);
        ShopServer.idleUntil(() -> addressList.getAdapter() != null);
        assertEquals(2, addressList.getCount());
        // Each address is a plain string, with the street and the city line separated by a
        // newline.
        assertEquals("12 Park Street\nPune, Maharashtra - 411001", addressList.getItemAtPosition(0));
        assertEquals("4 Lake Road\nMumbai, Maharashtra - 400050", addressList.getItemAtPosition(1));
        // Replaces the session with one the shop does not know. The toast count is taken before
        // opening Orders, so the wait below only ends on a new toast.
        prefs().edit().putString("sessionid", "sessionid=expired; Path=/").commit();
        int shown = ShadowToast.shownToastCount();
        menu(main, R.id.myOrder, Orders.class);
        ShopServer.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("Something went wrong, please try again.", ShadowToast.getTextOfLatestToast());
    }

    // Empty cart, search pages, details added to the cart, badge and cart screen.
    @Test
    public void searchOpenProductsAddToCartAndShowCart() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Clicking the badge with an empty cart shows a toast and opens nothing.
        assertEquals("Please add a product to cart", click(badge(main)));

        SearchResultActivity search = search(main, "TEE");
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.searchItemList);
        // The first page binds 10 products. Scrolling far past the end makes the screen fetch
        // more, bringing the count to 11.
        ShopServer.idleUntil(() -> grid.getAdapter().getItemCount() == 10);
        assertEquals("Classic Red Tee", cellTitle(grid, 0));
        assertEquals("Orange Slogan Tee", cellTitle(grid, 9));
        grid.scrollBy(0, 10000);
        ShopServer.idleUntil(() -> grid.getAdapter().getItemCount() == 11);
        assertEquals("Purple Henley Tee", cellTitle(grid, 10));
        ProductDetailActivity red = open(search, grid, 0);
        assertEquals("Classic Red Tee", text(red, R.id.title));
        assertEquals("Price: 499.00", text(red, R.id.price));
        assertEquals("Discounted price: 399.00", text(red, R.id.discountedPrice));
        assertEquals("A classic crew neck tee in combed cotton.", text(red, R.id.description));
        assertEquals("Added to cart", click(red, R.id.addToCart));
        // A second add of the same product raises its quantity to 2 rather than adding another
        // line.
        click(red, R.id.addToCart);
        ProductDetailActivity navy = open(search, grid, 1);
        assertEquals("Navy Crew Tee", text(navy, R.id.title));
        // This product has no discount, so its discounted-price view is hidden.
        assertEquals(View.GONE, navy.findViewById(R.id.discountedPrice).getVisibility());
        click(navy, R.id.addToCart);
        // The cart is a JSON array under "cartJson". Ids are stored as strings and quantities as
        // numbers.
        JSONArray cart = new JSONArray(prefs().getString("cartJson", ""));
        assertEquals(2, cart.length());
        assertEquals("1", cart.getJSONObject(0).getString("id"));
        assertEquals(2, cart.getJSONObject(0).getInt("quantity"));
        assertEquals("2", cart.getJSONObject(1).getString("id"));
        assertEquals(1, cart.getJSONObject(1).getInt("quantity"));

        controller.pause().resume();
        TextView badge = badge(main);
        // The badge shows the summed quantities, 2 + 1 = 3, not the number of lines.
        assertEquals("3", badge.getText().toString());
        badge.performClick();
        CartActivity cartScreen = next(main, CartActivity.class);
        ListView lines = (ListView) cartScreen.findViewById(R.id.cartList);
        assertRow(lines, 0, "Classic Red Tee", "2 x 399.0");
        assertRow(lines, 1, "Navy Crew Tee", "1 x 549.0");
        // Lines are priced at the discounted price when there is one: 2 x 399 + 1 x 549 = 1347.
        assertEquals("Total: 1347.0", text(cartScreen, R.id.total));

        SearchResultActivity none = search(main, "zzz");
        ShopServer.idleUntil(() -> "No product found, please try something else.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, none.findViewById(R.id.noResults).getVisibility());
        // With no results, the empty-state view shows and the grid is hidden.
        assertEquals(View.GONE, none.findViewById(R.id.searchItemList).getVisibility());
        // a product without the keys the search doesn't check, such as weight, is still listed
        none.processResponse(response(200, "{\"meta\":{\"next\":null},\"objects\":[{\"id\":99,\"title\":\"plain cap\","
                + "\"price\":\"99.00\",\"discounted_price\":\"0\",\"stock\":1,\"initial_stock\":1,\"is_active\":true,"
                + "\"is_featured\":false,\"short_description\":\"A cap.\",\"image\":\"/media/p1.png\"}]}"), "");
        none.postexecute("", 200);
        // The lowercase title is listed with each word capitalized.
        assertEquals("Plain Cap", cellTitle((RecyclerView) none.findViewById(R.id.searchItemList), 0));
    }

    /**
     * Builds a response with an empty reason phrase, so the tests can call an activity's callbacks
     * directly.
     */
    private static HttpResponse response(int status, String body) throws Exception {
        HttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status, ""));
        response.setEntity(new StringEntity(body));
        return response;
    }

    /**
     * Mode 0 is MODE_PRIVATE; "Users" is the file the app's session, user and cart values are
     * asserted in.
     */
    private static SharedPreferences prefs() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Users", 0);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call takes
        // the next one started. It returns null, and this then fails, when none was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from that intent, so the target sees its extras, then taken through setup.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T menu(MainActivity main, int item, Class<T> type) {
        // Calls the handler directly with a fake item that carries only the id.
        main.onOptionsItemSelected(new RoboMenuItem(item));
        return next(main, type);
    }

    private static SearchResultActivity search(Activity from, String query) {
        // from serves only as the package context. The query travels as the SearchManager.QUERY
        // extra of an ACTION_SEARCH intent, as a search would deliver it.
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(from, SearchResultActivity.class);
        return Robolectric.buildActivity(SearchResultActivity.class, intent.putExtra(SearchManager.QUERY, query)).setup().get();
    }

    private static ProductDetailActivity open(Activity list, RecyclerView grid, int position) throws Exception {
        cell(grid, position).performClick();
        ProductDetailActivity detail = next(list, ProductDetailActivity.class);
        // The details load asynchronously, so the wait ends once the title has been filled.
        ShopServer.idleUntil(() -> text(detail, R.id.title).length() > 0);
        return detail;
    }

    private static void fill(Activity activity, Object... idsAndTexts) {
        // Arguments come in pairs of an Integer view id and a String text. An odd count or any
        // other types throw.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String click(Activity activity, int id) throws Exception {
        return click(activity.findViewById(id));
    }

    // Clicks and waits for the next toast, which may follow requests to the shop.
    private static String click(View view) throws Exception {
        // Counted before the click, so an earlier toast cannot end the wait.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        ShopServer.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Menu toolbarMenu(MainActivity main) throws Exception {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The menu gains its badge item only after the looper has run, so the wait is needed
        // before reading it.
        ShopServer.idleUntil(() -> menu.findItem(R.id.badge) != null);
        return menu;
    }

    private static void assertLoggedIn(MainActivity main) throws Exception {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The logout item shows that the menu has been rebuilt for the logged-in state; only then
        // is the absence of login meaningful.
        ShopServer.idleUntil(() -> menu.findItem(R.id.logout) != null);
        assertNull(menu.findItem(R.id.login));
    }

    private static TextView badge(MainActivity main) throws Exception {
        // The count sits in the badge item's action view, as the notif_count TextView.
        View actionView = MenuItemCompat.getActionView(toolbarMenu(main).findItem(R.id.badge));
        return (TextView) actionView.findViewById(R.id.notif_count);
    }

    // The grid's cell at that position, as its adapter binds it.
    private static View cell(RecyclerView grid, int position) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A new holder is created and bound rather than the one on screen, so the cell has content
        // and click listeners even if it was never laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String cellTitle(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.product_title)).getText().toString();
    }

    private static void assertRow(ListView list, int position, String line1, String line2) {
        // With a null convertView the adapter inflates a fresh row, holding two lines in text1 and
        // text2.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(line1, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(line2, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
