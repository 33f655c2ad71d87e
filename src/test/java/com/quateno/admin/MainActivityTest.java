/*
 * Drives MainActivity under Robolectric against the ShopServer started once for the class,
 * checking the home list, drawer navigation, the price filter, order tracking, logout and the back
 * button. The private helpers build the activity and wait for its category list, bind single rows
 * by hand to read their views, open the category with id "11", and drive the options menu and the
 * track-order dialog. Loads that finish later are awaited by passing a condition to
 * ShopServer.idleUntil, while plain clicks are followed by idling the main looper. Several checks
 * read static fields of MainActivity and AllCategories, so a value set by one step is read by a
 * later one.
 */
package com.quateno.admin;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.Orders;
import com.quateno.admin.util.RangeSeekBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once before any test in the class, so every test talks to the same started server.
     */
    @BeforeClass
    public static void shop() throws Exception {
        ShopServer.start();
    }

    private static MainActivity home() throws Exception {
        // setup() takes the activity through create, start and resume before the test reads its
        // views.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.catList);
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                // More than one item means at least one category row has arrived after the
                // featured row, which the tests read as rows 1 and 0.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
            }
        });
        return activity;
    }

    /** Binds row i as the list would and reads one view of it: a text, or a strip's item count. */
    private static String row(RecyclerView list, int i, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each row gets a holder for its own view type, because the featured row at position 0
        // holds a strip while the other rows show categories. The holder is never attached to the
        // list, so this does not depend on what is laid out on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        View view = holder.itemView.findViewById(id);
        // Any view that is not a TextView is cast to RecyclerView, so the id must name a text or a
        // strip. For the featured row's strip this yields a count such as "4".
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : String.valueOf(((RecyclerView) view).getAdapter().getItemCount());
    }

    private static RecyclerView openTees(MainActivity activity) throws Exception {
        // After the view-all click, the wait ends when the price range reaches its top of 799. The
        // bottom of 299 is then checked at once.
        activity.onClickViewAll("11");
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                return MainActivity.currentMax == 799f;
            }
        });
        assertEquals(299f, MainActivity.currentMin, 0);
        Category category = (Category) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // The grid is looked up inside the Category fragment's own view, so the list of that
        // fragment is returned, not some other view with the same id.
        return (RecyclerView) category.getView().findViewById(R.id.catList);
    }

    private static List<String> drawer(MainActivity activity) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.exList);
        List<String> names = new ArrayList<>();
        // Names come from parentCategories by group index, so this assumes the drawer's groups
        // follow that list's order and are no more numerous than its entries.
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            names.add(activity.parentCategories.get(i).getname());
        }
        return names;
    }

    private static void refresh(final MainActivity activity) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                // Six entries match the full drawer asserted after a refresh, including Home,
                // Testimonial and App Share.
                return activity.parentCategories.size() == 6;
            }
        });
    }

    private static void clickGroup(MainActivity activity, String name) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.exList);
        // The name must be one of the drawer's names; indexOf returns -1 otherwise.
        int position = drawer(activity).indexOf(name);
        // A fresh group view from the adapter stands in for the clicked row, and the position is
        // passed as its id as well.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // Idling runs the work posted by the click, such as fragment changes and started
        // activities, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static AlertDialog trackOrder(MainActivity activity, String id, String email) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.trackOrder));
        // The menu item shows the dialog, so the latest dialog is the track-order one whose fields
        // are filled next.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.order_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.email_id)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void homeShowsSlidesFeaturedRowAndPagedCategoryRows() throws Exception {
        MainActivity activity = home();
        assertEquals("Demo Shop", activity.getSupportActionBar().getTitle().toString());
        final AllCategories allCategories = (AllCategories) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertEquals(3, allCategories.sliderImages.size());
        assertTrue(allCategories.sliderImages.containsValue("http://shop.example/media/slide1.png"));
        assertTrue(allCategories.sliderImages.containsValue("http://shop.example/media/slide3.png"));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.catList);
        assertEquals("Featured Products", row(list, 0, R.id.catName));
        // The featured row's strip holds four products.
        assertEquals("4", row(list, 0, R.id.catItems));
        assertEquals("Clothing", row(list, 1, R.id.catName));
        // six featured categories come five a page: the sixth arrives when the list is scrolled to its end
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                // Each poll scrolls to the end again, so the next page is requested until the
                // seventh row arrives: the featured row plus six categories.
                list.scrollBy(0, 10000);
                return list.getAdapter().getItemCount() == 7;
            }
        });
        assertEquals("Bags", row(list, 6, R.id.catName));
        // Once the last page has loaded, no next-page query is left.
        assertNull(AllCategories.url_next_f_cat);
    }

    // a stored template without slide slots still lists the rows
    @Test
    public void homeListsRowsWhenTheStoredTemplateHasNoSlides() throws Exception {
        // The statistics JSON, whose single object has no fields, is stored before home() builds
        // the activity, so the activity starts from it.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).enterStatisticsJson("{\"objects\":[{}]}");
        RecyclerView list = (RecyclerView) home().findViewById(R.id.catList);
        assertEquals("Featured Products", row(list, 0, R.id.catName));
        assertEquals("Clothing", row(list, 1, R.id.catName));
    }

    @Test
    public void refreshStoresCatalogueAndDrawerOpensEachRow() throws Exception {
        MainActivity activity = home();
        refresh(activity);
        assertEquals(java.util.Arrays.asList("Home", "Clothing", "Footwear", "Accessories", "Testimonial", "App Share"), drawer(activity));
        DatabaseHandler db = new DatabaseHandler(activity);
        // A refresh also fills the database: attribute groups for category 11 and five featured
        // products. The limit of 100 is above that count.
        assertEquals("Apparel", db.getProductAttributeGroupForCategory("11").get(0).getName());
        assertEquals(5, db.getFeaturedProducts(100).size());

        clickGroup(activity, "Footwear");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof SubCategories);
        clickGroup(activity, "Home");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof AllCategories);
        clickGroup(activity, "Testimonial");
        // The Testimonial group only starts an intent, so the test builds the Testimonials
        // activity from it to see its list.
        Testimonials testimonials = Robolectric.buildActivity(Testimonials.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        final ListView feedbacks = (ListView) testimonials.findViewById(R.id.testimonialList);
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                return feedbacks.getAdapter() != null;
            }
        });
        assertEquals(3, feedbacks.getAdapter().getCount());
        // Each feedback item is a Map, with the author under "name".
        assertEquals("Meera Iyer", ((java.util.Map) feedbacks.getAdapter().getItem(2)).get("name"));
        clickGroup(activity, "App Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // App Share starts a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Get amazing offer using this app demoshop"));

        activity.findViewById(R.id.nav_phn).performClick();
        // Without CALL_PHONE granted, the phone click starts nothing; after the grant it starts a
        // call to the phone_number string.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.nav_phn).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + activity.getString(R.string.phone_number), call.getDataString());
    }

    @Test
    public void priceDialogFiltersTheGridAndRateDialogOpens() throws Exception {
        final MainActivity activity = home();
        RecyclerView grid = openTees(activity);
        // The unfiltered count is the base for both filter checks.
        int all = grid.getAdapter().getItemCount();
        activity.createDialogFilter();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The range slider is the first child of the dialog's range layout.
        RangeSeekBar<?> bar = (RangeSeekBar<?>) ((LinearLayout) dialog.findViewById(R.id.range)).getChildAt(0);
        bar.measure(0, 0);
        // Measuring and laying out the bar gives it a 400 by 60 size, so the drag coordinates land
        // on it.
        bar.layout(0, 0, 400, 60);
        ShopServer.drag(bar, 399, 200);
        int shown = grid.getAdapter().getItemCount();
        // The drag must narrow the range so that some, but not all, products stay.
        assertTrue(shown > 0 && shown < all);
        ((android.widget.CheckBox) dialog.findViewById(R.id.exclude)).performClick();
        // The exclude box shows the complement of the price match. For example, with 10 products
        // and 4 in range, 6 remain.
        assertEquals(all - shown, grid.getAdapter().getItemCount());
        activity.createDialogRate();
        RatingBar rating = (RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rate_us);
        assertNotNull(rating);
    }

    @Test
    public void trackOrderChecksInputAndOpensTheOrder() throws Exception {
        final MainActivity activity = home();
        trackOrder(activity, "ORD1", "demo@shop.example");
        // A short id such as "ORD1" is rejected with a toast before any request.
        assertEquals("Please enter a valid order id", ShadowToast.getTextOfLatestToast());
        trackOrder(activity, "ORD10001", "demo-at-shop");
        assertEquals("Please enter a valid email id", ShadowToast.getTextOfLatestToast());
        trackOrder(activity, "ORD10003", "demo@shop.example");
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                // peek leaves the intent in place, so getNextStartedActivity below still returns
                // it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateOrder.class.getName(), intent.getComponent().getClassName());
        // The found order reaches UpdateOrder as a serialized Orders extra.
        assertEquals("ORD10003", ((Orders) intent.getSerializableExtra("order")).getOrder_id());
        trackOrder(activity, "ORD99999", "demo@shop.example");
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                // An id the server does not know ends in the generic error toast.
                return "Something went wrong, please try again.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        final MainActivity activity = home();
        activity.preferences.edit().putString("userName", "Demo").putString("userId", "1")
                .putString("sessionid", "sessionid=abc; Path=/").commit();
        activity.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With a user stored, the rebuilt toolbar menu offers logout.
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.logout));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                return "Logged out succesfully".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Logout clears the stored user name and session cookie to empty strings.
        assertEquals("", activity.preferences.getString("userName", ""));
        assertEquals("", activity.preferences.getString("sessionid", ""));
        // Idling again lets the menu rebuild, so login shows in place of logout.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.login));
    }

    @Test
    public void backClosesFilterThenListThenExitsOnSecondPress() throws Exception {
        final MainActivity activity = home();
        openTees(activity);
        // Label 2 of the floating action menu opens the attribute filter over the category grid.
        activity.onRFACItemLabelClick(2, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof AttributeFilterFragment);
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof Category);
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second back returns to the home list and restores the shop title.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof AllCategories);
        assertEquals("Demo Shop", activity.getSupportActionBar().getTitle().toString());
        activity.onBackPressed();
        // At home, the first back only shows a toast and keeps the activity open; the second one
        // finishes it.
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
