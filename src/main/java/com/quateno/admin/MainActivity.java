/*
 * Runs the shop's home screen: a toolbar with search and a cart badge, a navigation drawer of
 * categories read from the local DatabaseHandler, and a content frame where the navigation
 * handlers swap fragments (root categories, subcategories, one category's listing, the attribute
 * filter). Network calls go through GetRequest with this activity as the callback, and preexecute,
 * processResponse and postexecute each branch on which stored URL the call used; a refresh chains
 * four requests before rebuilding the root view. Sort and filter state (sortOrder, the price
 * range, the exclude flag, attribute filters) lives in fields here and is pushed to the current
 * category fragment through Interfaces.filter. A floating action menu, hidden on the root screen,
 * opens the sort and filter dialogs.
 */
package com.quateno.admin;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.attributemodel.AttributeFilterModel;
import com.quateno.admin.util.Constants;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;
import com.quateno.admin.util.RangeSeekBar;
import com.google.android.gcm.GCMRegistrar;
import com.wangjie.androidbucket.utils.ABTextUtil;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives the Interfaces navigation and title calls, the GetRequest callbacks and the floating
 * menu clicks; most handlers use fragmentManager, which showRootCategories assigns during
 * onCreate, so none of them may run before that.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,AttributeFilterFragment.ApplyFilterInterface, Callbacks, Interfaces.HideRfa, Interfaces.changeTitle, Interfaces.viewCategory,Interfaces.viewProduct, RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener {


    /**
     * Cart badge menu item; its action view holds notifCountButton and is rebuilt each time the
     * options menu is created.
     */
    private MenuItem badgeItem;
    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    ExpandableListAdapter listAdapter;
    ExpandableListView expandableList;
    /**
     * Drawer groups in display order, rebuilt by buildCategoryList; group positions from the list
     * callbacks index straight into this list.
     */
    List<Categories> parentCategories;
    /**
     * Children keyed by the parent Categories object; getChildrenCount treats a missing key as
     * zero children.
     */
    HashMap<Categories, List<Categories>> childCategories;

    FrameLayout contentFrame;
    private DatabaseHandler databaseHandler;
    private String productSearchUrl;
    /**
     * The "Users" preference file, read here for userName (logged-in check) and cartJson (the
     * serialized cart).
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Static, so the count is shared by every instance and survives re-creation; onResume
     * recomputes it and onCreateOptionsMenu writes it to the badge.
     */
    static int cartCount = 0;
    private Button notifCountButton;

    /**
     * Query for the first page of categories; appended to subCategoryUrl for the last request of
     * the refresh chain, and the callbacks match the finished URL against the same concatenation,
     * so both sides must build it identically.
     */
    public final String url_next_f_cat_first = "?format=json&limit=5&offset=0&a=true&attrs=1&prod_limit=4&f=true&ia=true";
    private Cart cart;

    private RapidFloatingActionLayout rfabLayout;
    private RapidFloatingActionButton rfabButton;
    private RapidFloatingActionHelper rfabHelper;

    /**
     * Assigned only in showRootCategories; every other transaction here depends on that having run
     * first.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    /**
     * Filled in onCreate; the callbacks recognise the logout request only by case-insensitive
     * equality with this exact string.
     */
    String logoutUrl = "";
    /**
     * Rebuilt from the dialog's order id and email on each Track press, so the callbacks always
     * compare against the most recent tracking request.
     */
    String trackOrderUrl = "";
    /**
     * Last selection returned by the attribute filter screen, passed back to
     * AttributeFilterFragment when it is reopened so earlier choices carry over.
     */
    ArrayList<AttributeFilterModel> attributeFilters = new ArrayList<>();

    private AllCategories allCategories;
    /**
     * The Category fragment opened by onClickViewAll; every sort and filter call casts it to
     * Interfaces.filter, which requires it to implement that interface and be non-null.
     */
    Fragment currentFragment;
    private AttributeFilterFragment filterFragment;
    private SubCategories subCategoriesFragment;
    private boolean initialFlag = false;
    /**
     * True while the root categories screen is shown; decides whether back steps through the
     * fragment stack or starts the exit confirmation, and whether the drawer's Home entry needs a
     * back press.
     */
    private boolean atHome = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sort code: -1 means none, 0 and 1 come from the AtoZ and ZtoA buttons, 2 from LtoH and 3
     * from HtoL.
     */
    private int sortOrder = -1;
    /**
     * Price range chosen in the filter dialog; setTitle and resetFilter set it back to the
     * category's full bounds.
     */
    private float selectedMinPrice = 0 , selectedMaxPrice = 0;
    private String currentCategoryId;
    private boolean excludeFilter = false;
    /**
     * Static bounds of the current category's prices, sent with sort changes in place of the
     * selected range.
     */
    public static float currentMin;
    public static float currentMax;
    /**
     * Ends of the price seek bar, set by setTitle; while the selected ends are equal (both 0
     * before any setTitle, for instance) the filter dialog reports that price filtering is not
     * possible.
     */
    private float priceCeiling = 0f;
    private float priceFloor = 0f;

    ProgressDialog progressDialog;
    private String baseUrl = "http://demoshop.example/";
    /**
     * First request after the attribute groups; its response replaces all stored categories and
     * products.
     */
    private String categoryUrl = baseUrl+"demoshop/api/v2/category/?limit=1000&format=json&attrs=1&prod_limit=0&a=true&subcategories=0&ia=true";
    private String attributeGroupUrl = "http://demoshop.example/demoshop/api/v2/attribute-group/?format=json&limit=100&k=1&v=1&cat=1";
    private String subCategoryUrl =  "http://demoshop.example/demoshop/api/v2/category/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("Users", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        databaseHandler = new DatabaseHandler(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        rfabLayout = (RapidFloatingActionLayout) findViewById(R.id.activity_main_rfal);
        rfabButton = (RapidFloatingActionButton) findViewById(R.id.activity_main_rfab);

        // Needs rfabLayout and rfabButton found above; it creates rfabHelper, which the drawer
        // click handlers later use to collapse the menu.
        setupRapidFab();

        contentFrame = (FrameLayout) findViewById(R.id.flContent);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The logout request carries the GCM registration id and the device's ANDROID_ID as query
        // parameters.
        logoutUrl = "http://demoshop.example/user/logout/?registration_id="+ GCMRegistrar.getRegistrationId(MainActivity.this)+"&device_id="+ Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

        expandableList = (ExpandableListView) findViewById(R.id.exList);

        // Runs before the drawer listeners are attached so parentCategories exists for the group
        // click handler; it also assigns fragmentManager.
        showRootCategories();

        // keep only one drawer group expanded at a time
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int expandedGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != expandedGroup) {
                    expandableList.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });
        findViewById(R.id.nav_phn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + MainActivity.this.getResources().getString(R.string.phone_number)));
                // The call starts only if CALL_PHONE is already granted; otherwise the click does
                // nothing, since no permission request is made here.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        });

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Negative cids and Constants.home mark the synthetic drawer entries:
                // buildCategoryList adds Home, "-4" Testimonial and "-1" App Share, and a "-2" cid
                // relaunches this activity.
                if (parentCategories.get(groupPosition).getCid().equalsIgnoreCase("-2")) {
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                } else if (parentCategories.get(groupPosition).getCid().equalsIgnoreCase("-4")) {
                    startActivity(new Intent(MainActivity.this, Testimonials.class));
                } else if (parentCategories.get(groupPosition).getCid().equalsIgnoreCase(Constants.home)) {
                    drawerLayout.closeDrawers();
                    // From a deeper screen one back step is taken; on the root screen only the
                    // drawer closes.
                    if(!atHome){
                        onBackPressed();
                    }
                } else if (parentCategories.get(groupPosition).getCid().equalsIgnoreCase("-1")) {
                    Utils.share(MainActivity.this, "Get amazing offer using this app demoshop , download now " + Constants.hosted_url);
                } else {

                    // Only leaf groups open a screen; groups with children just expand through the
                    // default handling.
                    if (getChildrenCount(groupPosition) == 0) {
                        drawerLayout.closeDrawer(Gravity.START);
                        rfabHelper.collapseContent();
                        onClickparentCat(parentCategories.get(groupPosition).getCid());
                    }
                }
                // Returning false leaves expand and collapse to the ExpandableListView itself.
                return false;
            }

        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {

                // The child is looked up through its parent object as the map key, so
                // childCategories must be keyed by the same instances that parentCategories holds.
                MainActivity.this.onClickViewAll(childCategories.get(parentCategories.get(groupPosition)).get(childPosition).getCid());
                drawerLayout.closeDrawer(Gravity.START);
                rfabHelper.collapseContent();
                return false;
            }
        });

        View footerView = View.inflate(this, R.layout.powered_by_footer, null);
        expandableList.addFooterView(footerView);

        progressDialog = new ProgressDialog(MainActivity.this);
        // The dialog can't be dismissed by the user; postexecute dismisses it when a request ends.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Kept in sync with the drawer state through onPostCreate and onConfigurationChanged
        // below.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        productSearchUrl  = "http://demoshop.example/demoshop/api/v2/product/?format=json&limit=10&f=true";

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.holo_green_light, R.color.holo_red_light);
        // Pull-to-refresh starts disabled and every navigation method disables it again, so
        // refreshing normally comes from the menu's refresh item.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Removes any open subcategory and category fragments, then adds a new SubCategories for the
     * id on the back stack under "SubCat", so back returns to the previous screen.
     */
    public void onClickparentCat(String id){
        atHome = false;
             if(subCategoriesFragment != null){
                 fragmentManager.beginTransaction().remove(subCategoriesFragment).commit();
             }
             if (currentFragment != null) {
            fragmentManager.beginTransaction().remove(currentFragment).commit();
        }
            subCategoriesFragment = SubCategories.newInstance(id,"");
            fragmentManager.beginTransaction().addToBackStack("SubCat").add(R.id.flContent , subCategoriesFragment).commit();
            swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Requires subCategoriesFragment to have been set by onClickparentCat.
     */
    public void removeSubCatFragment(){
        fragmentManager.beginTransaction().remove(subCategoriesFragment).commit();
        swipeRefreshLayout.setEnabled(false);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Being logged in means a non-empty userName preference; logout removes that key, so the
        // next invalidateOptionsMenu inflates the logged_out menu.
        if (preferences != null && !preferences.getString("userName", "").equalsIgnoreCase("")) {
            getMenuInflater().inflate(R.menu.logged_in, menu);
        } else {
            getMenuInflater().inflate(R.menu.logged_out, menu);
        }
        badgeItem = menu.findItem(R.id.badge);
        MenuItemCompat.setActionView(badgeItem, R.layout.feed_update_count);
        View actionView = MenuItemCompat.getActionView(badgeItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Taps on the whole badge view and on the count button inside it both lead to goToCart.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCart();
            }
        });

        notifCountButton = (Button) actionView.findViewById(R.id.notif_count);
        notifCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCart();
            }
        });

        // Shows the static count last computed in onResume.
        notifCountButton.setText(String.valueOf(cartCount));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for items handled here; the wishlist and unknown ids also go through super.
        switch (item.getItemId()) {

            case R.id.login:
                startActivity(new Intent(this, Login.class));
                break;

            case R.id.logout:
                onLogout();
                break;

            case R.id.refresh:
                // Clears cached categories before starting the refresh chain at attributeGroupUrl,
                // the same as onRefresh.
                databaseHandler.removeAllcat();
                new GetRequest(MainActivity.this, attributeGroupUrl, MainActivity.this);
                swipeRefreshLayout.setRefreshing(false);
                break;

            case R.id.profile:
                startActivity(new Intent(this, Profile.class));
                break;

            case R.id.changePass:
                startActivity(new Intent(this, ChangePassword.class));
                break;

            case R.id.myAdd:
                startActivity(new Intent(this, MyAddresses.class));
                break;

            case R.id.myOrder:
                startActivity(new Intent(this, Orders.class));
                break;

            case R.id.wishlist:
                startActivity(new Intent(this, WishList.class));
                return super.onOptionsItemSelected(item);

            case R.id.trackOrder:
                createDialogTrack();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Runs when a request ends: stops the refresh spinner and closes the progress dialog, then on
     * status 200 confirms logout or starts the next request of the refresh chain; any other status
     * shows a generic error toast.
     */
    @Override
    public void postexecute(String url, int statusCode) {
        swipeRefreshLayout.setRefreshing(false);
        progressDialog.dismiss();
        if (statusCode == 200) {
            if (url.equalsIgnoreCase(logoutUrl)) {
                Utils.showToast("Logged out succesfully", this);
                // Rebuilds the menu after the login keys were removed in processResponse, so the
                // logged-out items appear.
                invalidateOptionsMenu();
            } else if (url.equalsIgnoreCase(trackOrderUrl)) {
                progressDialog.dismiss();
            }

            // refresh chain: attributes -> categories -> products -> first categories page
            else if(url.equalsIgnoreCase(attributeGroupUrl)) {
                new GetRequest(this, categoryUrl, this);
            }
            else if(url.equalsIgnoreCase(categoryUrl)) {
                new GetRequest(this, productSearchUrl, this);
            }
            else if(url.equalsIgnoreCase(productSearchUrl)) {
                new GetRequest(this, subCategoryUrl+url_next_f_cat_first, this);
            }
            else if(url.contains(subCategoryUrl+url_next_f_cat_first)) {
                  // Final step: rebuilds the root fragment and the drawer from the refreshed
                  // database.
                  showRootCategories();
            }
        } else {
            Utils.showToast("Something went wrong, please try again.", this);
        }
    }

    @Override
    public void preexecute(String url) {
        // Every request, each step of the refresh chain included, shows the blocking dialog; only
        // the message depends on the URL.
        if (url.equalsIgnoreCase(logoutUrl)) {
            progressDialog.setMessage("Logging out, please wait...");
            progressDialog.show();
        } else if (url.equalsIgnoreCase(trackOrderUrl)) {
            progressDialog.setMessage("Checking order details, please wait...");
            progressDialog.show();
        }
        else{
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Handles the response per URL: logout removes the stored login keys, a successful
        // tracking call opens UpdateOrder, and the refresh URLs parse attributes, categories and
        // products into local storage.
        if (url.equalsIgnoreCase(logoutUrl)) {
            preferencesEditor.remove("userName");
            preferencesEditor.remove("userId");
            preferencesEditor.remove("sessionid");
            preferencesEditor.commit();
        }
        else if (url.equalsIgnoreCase(trackOrderUrl)) {
            if (response.getStatusLine().getStatusCode() == 200) {
                Intent intent = new Intent(this, UpdateOrder.class);
                intent.putExtra("order", Parser.extractOrder(response));
                // Tells UpdateOrder it was opened from this screen, with the parsed order passed
                // as "order".
                intent.putExtra("from", "home");
                startActivity(intent);
            }
        }
        else if(url.equalsIgnoreCase(attributeGroupUrl)) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    Parser.parse_attributes(response,MainActivity.this);
                }
            }else if(url.equalsIgnoreCase(categoryUrl)) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    DatabaseHandler handler = new DatabaseHandler(MainActivity.this);
                    // Both tables are emptied before add_category, so only the new response
                    // remains; the next chained request, productSearchUrl, fills the products
                    // again.
                    handler.removeAllcat();
                    handler.removeAllProducts();
                    Parser.add_category(response, MainActivity.this);
                }
            }
            else if(url.equalsIgnoreCase(productSearchUrl)) {
            Parser.add_product_search(response,MainActivity.this,"");
        }
            else if(url.equalsIgnoreCase(subCategoryUrl+url_next_f_cat_first)) {
                // The first page of categories is added on top of what categoryUrl stored, without
                // clearing first.
                Parser.add_category(response, MainActivity.this);
        }
    }


    /**
     * Returns null; no POST body is prepared for any URL here.
     */
    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return null;
    }

    /**
     * Builds the drawer groups as Home, then each parent category from the database in the order
     * getAllParentCategories returns, then Testimonial ("-4") and App Share ("-1"); with 3 parent
     * categories the list has 6 groups. childCategories is replaced by a new map on each call.
     */
    private void buildCategoryList() {
        parentCategories = new ArrayList<>();
        List<Categories> childList = new ArrayList<>();
        childCategories = new HashMap<>();
        DatabaseHandler db = new DatabaseHandler(this);
        ArrayList<Categories> parentCats = db.getAllParentCategories();
        parentCategories.add(new Categories(Constants.home, "Home"));

        for (int i = 0; i < parentCats.size(); i++) {
            List<Categories> tmpChild = db.getAllSubCategories(parentCats.get(i).getCid());
            parentCategories.add(parentCats.get(i));
        }

        parentCategories.add(new Categories("-4", "Testimonial"));
        parentCategories.add(new Categories("-1", "App Share"));
    }

    /**
     * Zero when the group has no entry in childCategories, which lets the group click open that
     * category directly.
     */
    public int getChildrenCount(int groupPosition) {
        return childCategories.get(parentCategories.get(groupPosition)) == null ? 0 : childCategories.get(parentCategories.get(groupPosition)).size();
    }

    /**
     * Shows the floating menu, swaps any previous Category fragment for a new one for cid on the
     * back stack under "Category", and records cid so openAttributeFilter can pass it to the
     * filter screen.
     */
    @Override
    public void onClickViewAll(String cid) {
        rfabLayout.setVisibility(View.VISIBLE);
        atHome = false;
        if (currentFragment != null) {
            fragmentManager.beginTransaction().remove(currentFragment).commit();
        }

        currentFragment = Category.newInstance(cid);
        currentCategoryId = cid;
        fragmentManager.beginTransaction().addToBackStack("Category").add(R.id.flContent , currentFragment).commit();
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Also used by onBackPressed to restore the app name or a subcategory name.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void viewProduct(String id) {
        // The product id is passed to ProductDetailActivity as the "id" extra.
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Replaces the whole content frame with a new AllCategories fragment and rebuilds the drawer
     * adapter from the database. The floating menu is hidden because sorting and filtering act on
     * a Category listing; called from onCreate and at the end of the refresh chain.
     */
    private void showRootCategories() {
        rfabLayout.setVisibility(View.GONE);
        atHome = true;
        allCategories = AllCategories.newInstance();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flContent , allCategories);
        fragmentTransaction.commit();
        buildCategoryList();
        listAdapter = new ExpandableListAdapter(this, parentCategories, childCategories);
        expandableList.setAdapter(listAdapter);
        // Re-reads the cart and rebuilds the menu so the badge is current.
        checkStocks();
    }

    /**
     * With no cartJson stored, the empty string fails to parse, the JSONException is logged and
     * the empty Cart built first is kept, so the toast appears instead of CartActivity.
     */
    public void goToCart() {
        Cart cart = new Cart();
        try {
            cart = Parser.getCartfromJSON(new JSONArray(preferences.getString("cartJson", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cart.getProducts().size() > 0) {
            startActivity(new Intent(this, CartActivity.class));
        } else {
            Toast.makeText(this, "Please add a product to cart", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the cart field with the same fallback as goToCart, then rebuilds the menu; cartCount
     * itself is recomputed only in onResume.
     */
    public void checkStocks() {
        cart = new Cart();
        try {
            cart = Parser.getCartfromJSON(new JSONArray(preferences.getString("cartJson", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invalidateOptionsMenu();
    }

    /**
     * Only starts the request; processResponse clears the login keys and postexecute shows the
     * toast and refreshes the menu.
     */
    public void onLogout() {
        new GetRequest(MainActivity.this, logoutUrl, MainActivity.this);
    }

    /**
     * Builds the price filter dialog: a seek bar spanning priceFloor to priceCeiling starts at the
     * selected range, and every bar move or exclude toggle refilters the current fragment at once.
     * Apply only closes the dialog; Clear restores the full range and refilters.
     */
    public void createDialogFilter() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.filter, null);
        final TextView maxPrice = (TextView) view.findViewById(R.id.maxPrice);
        final TextView minPrice = (TextView) view.findViewById(R.id.minPrice);

        final CheckBox exclude = (CheckBox) view.findViewById(R.id.exclude);
        if(excludeFilter){
            exclude.setChecked(true);
        }
            exclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Flips the field on each change instead of reading the checked state; the two
                // stay matched because the checkbox starts from the field.
                if(excludeFilter){
                    excludeFilter = false;
                }else{
                    excludeFilter = true;
                }
                ((Interfaces.filter)currentFragment).filterBy(sortOrder,excludeFilter,selectedMinPrice,selectedMaxPrice);
            }
        });

        RangeSeekBar<Float> seekBar = new RangeSeekBar<Float>(priceFloor,priceCeiling,this);

        seekBar.setSelectedMinValue(selectedMinPrice);
        seekBar.setSelectedMaxValue(selectedMaxPrice);

        minPrice.setText(""+selectedMinPrice);
        maxPrice.setText(""+selectedMaxPrice);

        // Equal ends leave no range to pick, e.g. both 0 before setTitle or a category whose only
        // price is 250, so the bar is hidden and the message shown.
        if(selectedMinPrice == selectedMaxPrice){
            seekBar.setVisibility(View.GONE);
            maxPrice.setVisibility(View.GONE);
            minPrice.setText("Price filtering not possible.");
        }

        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
               applyRange(bar, minValue, maxValue);
            }
            public void applyRange(RangeSeekBar<?> bar, Float minValue, Float maxValue){
                try {

                    // Keeps one digit after the decimal point: for 12.345 the "." is at index 2,
                    // so cutting at 4 gives "12.3". An exception here only skips the label update;
                    // the range below is still stored and applied.
                    minPrice.setText((minValue + "").substring(0, (minValue + "").indexOf(".") + 2));
                    maxPrice.setText((maxValue + "").substring(0, (maxValue + "").indexOf(".") + 2));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Stored so reopening the dialog, and openAttributeFilter, start from this range.
                selectedMaxPrice = maxValue;
                selectedMinPrice = minValue;
                ((Interfaces.filter)currentFragment).filterBy(sortOrder,excludeFilter,selectedMinPrice,selectedMaxPrice);
                Log.i("Tag", "User selected new range values: MIN=" + selectedMinPrice + ", MAX=" + selectedMaxPrice);
            }
        });
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.range);
        // The seek bar is built in code and placed in the layout's range container.
        layout.addView(seekBar);
        builder.setView(view);

        TextView title = new TextView(this);
        title.setText("Filters");
        title.setPadding(50, 40, 10, 30);
        title.setTextSize(20);

        builder.setCustomTitle(title);
        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // resetFilter restores the full range and turns exclude off; sortOrder is left as
                // it is.
                resetFilter();
                ((Interfaces.filter) currentFragment).filterBy(sortOrder, excludeFilter, selectedMinPrice, selectedMaxPrice);
            }
        });

        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Price sort dialog, preselecting HtoL for code 3 or LtoH for 2. Choosing an option stores its
     * code, closes the dialog and refilters with the full currentMin to currentMax range; Clear
     * sets the code to -1 and refilters.
     */
    public void createDialogSort() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.sort, null);
        builder.setView(view);
        final RadioGroup sortGroup = (RadioGroup) view.findViewById(R.id.sort);

        if(sortOrder == 3){
            RadioButton hToL = (RadioButton)view.findViewById(R.id.HtoL);
            hToL.setChecked(true);
        }else if(sortOrder == 2){
            RadioButton lToH = (RadioButton)view.findViewById(R.id.LtoH);
            lToH.setChecked(true);
        }
        builder.setView(view);

        TextView title = new TextView(this);
        title.setPadding(20, 0, 10, 30);
        title.setTextSize(16);

        builder.setCustomTitle(title);

        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sortOrder = -1;
                ((Interfaces.filter) currentFragment).filterBy(sortOrder, excludeFilter, MainActivity.currentMin, MainActivity.currentMax);
            }
        });

       // The dialog is created before the listener so the listener can close it as soon as an
       // option is picked.
       final AlertDialog dialog = builder.create();

        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                int checkedId = sortGroup.getCheckedRadioButtonId();
                if(checkedId == R.id.HtoL){
                    sortOrder = 3;
                }else if(checkedId == R.id.LtoH){
                    sortOrder = 2;
                }else if(checkedId == R.id.AtoZ){
                    sortOrder = 0;
                }else if(checkedId == R.id.ZtoA){
                    sortOrder = 1;
                }
                dialog.dismiss();
                ((Interfaces.filter)currentFragment).filterBy(sortOrder,excludeFilter,MainActivity.currentMin,MainActivity.currentMax);

            }
        });
        dialog.show();
    }

    /**
     * Shows a Rate Us dialog with a coloured title and a Cancel button.
     */
    public void createDialogRate() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.rate_us, null);
        builder.setView(view);

        RatingBar rating = (RatingBar) view.findViewById(R.id.rate_us);
        Button submit = (Button) view.findViewById(R.id.submit);

        TextView title = new TextView(this);
        title.setText("Rate Us");
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);

        builder.setCustomTitle(title);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                // Writes the chosen rating back to the bar.
                ratingBar.setRating(rating);
            }
        });
        builder.create().show();
    }

    public void createDialogTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.track_order, null);
        builder.setView(view);
        final EditText orderId = (EditText) view.findViewById(R.id.order_id);
        final EditText emailId = (EditText) view.findViewById(R.id.email_id);
        TextView title = new TextView(this);
        title.setText("Track Order");
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        title.setPadding(10, 30, 10, 30);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);

        builder.setCustomTitle(title);
        builder.setPositiveButton("Track", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An order id needs at least 5 characters, so "1234" is rejected; the email must
                // pass Utils.validateEmail.
                if (orderId.getText().toString().length() < 5) {
                    Utils.showToast("Please enter a valid order id", MainActivity.this);
                } else if (!Utils.validateEmail(emailId.getText().toString())) {
                    Utils.showToast("Please enter a valid email id", MainActivity.this);
                } else {
                    // Both values are encoded with Uri.encode before being placed in the query;
                    // the new URL is stored so the callbacks can recognise this request.
                    trackOrderUrl = "http://demoshop.example/track-order/?trackid=" + Uri.encode(orderId.getText().toString()) + "&trackemail=" + Uri.encode(emailId.getText().toString());
                    new GetRequest(MainActivity.this, trackOrderUrl, MainActivity.this);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
        // Positions follow the setWrapper order in setupRapidFab: 0 alphabetical sort, 1 price
        // sort, 2 attribute filter; the menu is then toggled closed.
        if(position == 0){
            showAlphaSortDialog();
        }
        else if(position == 1){
            createDialogSort();
        }

        else if(position == 2){
            openAttributeFilter();
        }
        rfabHelper.toggleContent();
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        // Icon taps behave exactly like label taps.
        if(position == 0){
            showAlphaSortDialog();
        }
        else if(position == 1){
            createDialogSort();
        }

        else if(position == 2){
            openAttributeFilter();
        }
        rfabHelper.toggleContent();
    }

    /**
     * Hides the floating menu and adds AttributeFilterFragment over the content with a back stack
     * entry; the price ends are cut to int, so 99.9 becomes 99. onBackPressed or applyFilter
     * removes it and shows the menu again.
     */
    private void openAttributeFilter(){
        rfabButton.setVisibility(View.GONE);
        rfabLayout.setVisibility(View.GONE);
        filterFragment = AttributeFilterFragment.getInstance(currentCategoryId,attributeFilters,(int)selectedMinPrice,(int)selectedMaxPrice);
        fragmentManager.beginTransaction().addToBackStack(null).add(R.id.flContent , filterFragment).commit();
    }

    /**
     * Same flow as createDialogSort with the alpha_sort layout, preselecting AtoZ for code 0 or
     * ZtoA for 1.
     */
    private void showAlphaSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alpha_sort, null);
        builder.setView(view);
        final RadioGroup sortGroup = (RadioGroup) view.findViewById(R.id.sort);

        if(sortOrder == 0){
            RadioButton hToL = (RadioButton)view.findViewById(R.id.AtoZ);
            hToL.setChecked(true);
        }else if(sortOrder == 1){
            RadioButton lToH = (RadioButton)view.findViewById(R.id.ZtoA);
            lToH.setChecked(true);
        }

        TextView title = new TextView(this);
        title.setPadding(20, 0, 10, 30);
        title.setTextSize(16);

        builder.setCustomTitle(title);
        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sortOrder = -1;
                ((Interfaces.filter)currentFragment).filterBy(sortOrder,excludeFilter,MainActivity.currentMin,MainActivity.currentMax);
            }
        });
       final AlertDialog dialog = builder.create();

        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                int checkedId = sortGroup.getCheckedRadioButtonId();
                if(checkedId == R.id.HtoL){
                    sortOrder = 3;
                }else if(checkedId == R.id.LtoH){
                    sortOrder = 2;
                }else if(checkedId == R.id.AtoZ){
                    sortOrder = 0;
                }else if(checkedId == R.id.ZtoA){
                    sortOrder = 1;
                }
                dialog.dismiss();
                ((Interfaces.filter)currentFragment).filterBy(sortOrder,excludeFilter,MainActivity.currentMin,MainActivity.currentMax);
            }
        });
        dialog.show();
    }

    /**
     * Builds three labelled items whose wrapper values 0 to 2 equal their positions, then ties the
     * content, layout and button together in rfabHelper.
     */
    private void setupRapidFab() {

        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(this);
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);

        List<RFACLabelItem> items = new ArrayList<>();
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Alphabetical")
                .setResId(R.drawable.alphabet)
                .setIconNormalColor(0xff5674B8)
                .setIconPressedColor(0xff5674B8)
                .setWrapper(0)
        );
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Price")
                .setResId(R.drawable.quick_price)
                .setIconNormalColor(0xffA764A7)
                .setIconPressedColor(0xffA764A7)
                .setLabelSizeSp(14)
                .setWrapper(1)
        );
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Filter")
                .setResId(R.drawable.quick_fliter)
                .setIconNormalColor(0xff00ADEE)
                .setIconPressedColor(0xff00ADEE)
                .setWrapper(2)
        );

        rfaContent
                .setItems(items)
                .setIconShadowRadius(ABTextUtil.dip2px(this, 5))
                .setIconShadowColor(0xff888888)
                .setIconShadowDy(ABTextUtil.dip2px(this, 5))
        ;
        rfabHelper = new RapidFloatingActionHelper(
                this,
                rfabLayout,
                rfabButton,
                rfaContent
        ).build();

    }

    /**
     * Takes a category's price bounds: sets the title and resets all price and sort state, e.g.
     * min 100 and max 500 give floor 100, ceiling 500, selected range 100 to 500, sortOrder -1 and
     * exclude off.
     */
    @Override
    public void setTitle(String title, float maxPrice, float minPrice) {
        getSupportActionBar().setTitle(title);
        priceCeiling = maxPrice;
        priceFloor = minPrice;
        selectedMinPrice = minPrice;
        selectedMaxPrice = maxPrice;
        currentMin = minPrice;
        currentMax = maxPrice;
        sortOrder = -1;
        excludeFilter = false;
    }

    /**
     * Set by the first back press on the root screen and cleared by a handler 2000 ms later.
     */
    private boolean exitPending = false;

    @Override
    public void onBackPressed() {
            // An open attribute filter is closed first, without changing atHome or the back stack.
            if(filterFragment != null && filterFragment.isAdded()){
            fragmentManager.beginTransaction().remove(filterFragment).commit();
            rfabButton.setVisibility(View.VISIBLE);
            rfabLayout.setVisibility(View.VISIBLE);
        }

        else if (!atHome) {
            atHome = true;
            rfabLayout.collapseContent();
            rfabLayout.setVisibility(View.GONE);
            setTitle(getResources().getString(R.string.app_name));
            // super.onBackPressed pops the last back stack transaction; then currentFragment is
            // removed as well.
            super.onBackPressed();
            if (currentFragment != null) {
                fragmentManager.beginTransaction().remove(currentFragment).commit();
            }
            // When the static SubCategories.frag_subcat_visible flag is set, atHome goes back to
            // false and SubCategories.parent_cat_name becomes the title; the flag is cleared so a
            // later press can reach home.
            if (SubCategories.frag_subcat_visible) {
                swipeRefreshLayout.setEnabled(false);
                atHome = false;
                setTitle(SubCategories.parent_cat_name);
                SubCategories.frag_subcat_visible = false;
            }
        } else {
            // a second back press within two seconds exits
            if (exitPending) {
                finish();
            } else {
                exitPending = true;
                Utils.showToast("Press again to exit", this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Restores the full bounds set by setTitle and turns exclude off; callers refilter afterwards.
     */
    public void resetFilter() {
        selectedMaxPrice = priceCeiling;
        selectedMinPrice = priceFloor;
        excludeFilter = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Unlike goToCart this defaults to "[]", so a missing cart parses to an empty one
            // instead of throwing.
            cart = Parser.getCartfromJSON(new JSONArray(preferences.getString("cartJson", "[]")));
            cartCount = Utils.cartCount(cart);
            invalidateOptionsMenu();
            // The button exists only once the options menu has been built.
            if (notifCountButton != null)
                notifCountButton.setText("" + cartCount);

            Log.e("Cart main act", "" + cart.getProducts().size());

            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Swipe gesture handler with the same effect as the refresh menu item; the spinner stops
        // at once while the progress dialog covers the requests.
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        databaseHandler.removeAllcat();
        new GetRequest(this, attributeGroupUrl, this);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void hide() {
        // Lets a fragment hide the floating menu through Interfaces.HideRfa.
        rfabLayout.setVisibility(View.GONE);
    }

    @Override
    public void applyFilter(ArrayList<String > ids, ArrayList<AttributeFilterModel> attributeFilterModels) {
        // Stored so the filter screen, when reopened, shows these selections.
        attributeFilters = attributeFilterModels;
        rfabButton.setVisibility(View.VISIBLE);
        rfabLayout.setVisibility(View.VISIBLE);
        // Requires filterFragment to be the one added by openAttributeFilter.
        fragmentManager.beginTransaction().remove(filterFragment).commit();
         ((Interfaces.filter) currentFragment).attributeFilerBy(ids);
    }

    /**
     * Forwards straight to the current fragment without updating the fields here, so the dialogs
     * still start from the earlier selection.
     */
    @Override
    public void applyPriceFilter(int sort,boolean exclude,float min,float max){
        ((Interfaces.filter)currentFragment).filterBy(sort,exclude,min,max);
    }
}
