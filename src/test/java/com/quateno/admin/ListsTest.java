/*
 * Robolectric tests that drive MainActivity against a ShopServer started once for the whole class.
 * They check titles, product grids, sub-category strips, sort and filter panels, and back
 * navigation. Two more tests exercise ProdListRecyclerViewAdapter on its own over hand-built
 * products. start and grid wait through ShopServer.idleUntil until the drawer, home list or
 * current fragment's grid reaches an exact state. rows binds every adapter position, so assertions
 * also cover items that were never on screen. Expected titles are built from TEES through the
 * 1-based tees helper.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quateno.admin.DataBase.ProductDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Indexed by id - 1, so tees(1, 2) gives Classic Red Tee and Navy Crew Tee; the order here is
     * the order the shop returns.
     */
    private static final String[] TEES = {"Classic Red Tee", "Navy Crew Tee", "White Basic Tee", "Black Graphic Tee",
            "Green Polo Tee", "Striped Sailor Tee", "Yellow Sun Tee", "Grey Marl Tee", "Pink Pocket Tee",
            "Orange Slogan Tee", "Purple Henley Tee"};

    private MainActivity activity;

    @BeforeClass
    public static void shop() throws Exception {
        ShopServer.start();
    }

    private static List<String> tees(int... ids) {
        List<String> titles = new ArrayList<>();
        for (int id : ids) {
            // Ids are 1-based: id 0 or id 12 throws ArrayIndexOutOfBoundsException.
            titles.add(TEES[id - 1]);
        }
        return titles;
    }

    private static List<String> sorted(List<String> titles) {
        // Sorts in place and returns the same list; used where the tests compare membership and
        // not order.
        Collections.sort(titles);
        return titles;
    }

    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Builds and binds a fresh holder for each position instead of reading the attached
            // children, so rows scrolled out of view are included. Passing getItemViewType keeps
            // header rows and item rows in their own layouts.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return titles;
    }

    private static List<String> titles(RecyclerView list) {
        return titles(list, R.id.product_title);
    }

    private static List<String> texts(ViewGroup section) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < section.getChildCount(); i++) {
            texts.add(((TextView) section.getChildAt(i).findViewById(R.id.simple_tv)).getText().toString());
        }
        return texts;
    }

    private static void click(View filter, int section, String text) {
        ViewGroup group = (ViewGroup) filter.findViewById(section);
        // Finds the child by its label. The text must be present in that section; otherwise
        // indexOf gives -1, getChildAt returns null, and the call throws.
        group.getChildAt(texts(group).indexOf(text)).findViewById(R.id.simple_tv).performClick();
    }

    private static RecyclerView list(ProdListRecyclerViewAdapter adapter) {
        // A themed context, so the adapter's layouts can resolve theme attributes when they are
        // inflated outside an activity.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        return list;
    }

    private static ProductDetail product(String id, String title, String price) {
        ProductDetail product = new ProductDetail();
        product.setProd_id(id);
        product.setTitle(title);
        product.setPrice(price);
        return product;
    }

    private static void idle() throws Exception {
        // The condition is already met, so idle adds no wait condition of its own; it is called
        // after clicks whose effects are asserted next.
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                return true;
            }
        });
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private void start(final int drawerRows) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only when more than three drawer rows are expected is refresh selected first; start(3)
        // waits for rows that appear without it.
        if (drawerRows > 3) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        }
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                RecyclerView home = (RecyclerView) activity.findViewById(R.id.catList);
                // Waits for both the exact number of drawer groups and a home list with more than
                // one item, so neither half can be asserted early.
                return activity.expandableList.getExpandableListAdapter().getGroupCount() == drawerRows
                        && home.getAdapter() != null && home.getAdapter().getItemCount() > 1;
            }
        });
    }

    private RecyclerView grid(final int count) throws Exception {
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                // currentFragment can be null, or can have no view yet, while the next screen is
                // still loading.
                View view = activity.currentFragment == null ? null : activity.currentFragment.getView();
                RecyclerView grid = view == null ? null : (RecyclerView) view.findViewById(R.id.catList);
                // Waits for an exact count, so grid(11) returns only once a second page has been
                // appended to the first ten.
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == count;
            }
        });
        return (RecyclerView) activity.currentFragment.getView().findViewById(R.id.catList);
    }

    private void sort(int item, int order) throws Exception {
        activity.onRFACItemLabelClick(item, null);
        // order is the id of the option clicked inside the dialog that the label click just
        // opened.
        ShadowDialog.getLatestDialog().findViewById(order).performClick();
        idle();
    }

    private View openFilter() throws Exception {
        // Label 2 opens the filter panel, which is then read from the flContent container.
        activity.onRFACItemLabelClick(2, null);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    @Test
    public void topCategoryListsSubCategoriesAndBackShowsThemAgain() throws Exception {
        // Clicking the first home row's name opens the featured category: five products under the
        // title Featured Products, and back restores Demo Shop.
        start(6);
        ((RecyclerView) activity.findViewById(R.id.catList)).getChildAt(0).findViewById(R.id.catName).performClick();
        assertEquals(Arrays.asList("Classic Red Tee", "Green Polo Tee", "Slim Fit Jeans", "Canvas Sneakers",
                "Travel Backpack"), titles(grid(5)));
        assertEquals("Featured Products", title());
        activity.onBackPressed();
        assertEquals("Demo Shop", title());

        ExpandableListView drawer = activity.expandableList;
        assertEquals("Clothing", ((TextView) drawer.getChildAt(1).findViewById(R.id.drawer_group_name)).getText().toString());
        // Drawer row 1, Clothing, opens SubCategories; the wait lasts until its list has bound at
        // least one child.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                RecyclerView subs = (RecyclerView) activity.findViewById(R.id.subCatList);
                return subs != null && subs.getAdapter() != null && subs.getChildCount() > 0;
            }
        });
        RecyclerView subs = (RecyclerView) activity.findViewById(R.id.subCatList);
        assertEquals("Clothing", title());
        assertEquals(Arrays.asList("Tees", "Jeans"), titles(subs, R.id.catName));
        List<View> rows = rows(subs);
        // Each sub-category strip shows at most four products, because SubCategories requests
        // prod_limit=4; Jeans has only two.
        assertEquals(tees(1, 2, 3, 4), titles((RecyclerView) rows.get(0).findViewById(R.id.catItems)));
        assertEquals(Arrays.asList("Slim Fit Jeans", "Relaxed Black Jeans"),
                titles((RecyclerView) rows.get(1).findViewById(R.id.catItems)));

        // Opening Tees from the strip pushes a back stack entry named "Category". Back then
        // restores the saved Clothing title and shows the same sub-category view again.
        subs.getChildAt(0).findViewById(R.id.catName).performClick();
        assertEquals(tees(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), titles(grid(10)));
        assertEquals("Tees", title());
        activity.onBackPressed();
        idle();
        assertEquals("Clothing", title());
        // The category fragment is gone, and subs is still the original instance, now visible
        // again.
        assertFalse(activity.currentFragment.isAdded());
        assertTrue(subs.isShown());
    }

    @Test
    public void leafCategoryShowsItsProductsInPagesAndAnEmptyOneShowsNoResults() throws Exception {
        start(3);
        final RecyclerView home = (RecyclerView) activity.findViewById(R.id.catList);
        // Row 3 may start off screen, so the list is scrolled and the test waits until a holder
        // exists for that position.
        home.scrollToPosition(3);
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                return home.findViewHolderForAdapterPosition(3) != null;
            }
        });
        View row = home.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Tees", ((TextView) row.findViewById(R.id.catName)).getText().toString());
        row.findViewById(R.id.image_static).performClick();
        final RecyclerView grid = grid(10);
        assertEquals("Tees", title());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(tees(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), titles(grid));
        // After the first page loads, MainActivity's price range is 299 to 799.
        assertEquals(299f, MainActivity.currentMin, 0f);
        assertEquals(799f, MainActivity.currentMax, 0f);
        // a jiggle at the bottom while the next page loads asks for that page once
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                return grid.getChildCount() > 0;
            }
        });
        // Reaching the bottom requests page two, and the small jiggle repeats the trigger while
        // that page is loading. The sleep and idle after the eleventh item then show that the
        // count stays at 11, so the page was requested only once.
        grid.scrollBy(0, 10000);
        grid.scrollBy(0, -5);
        grid.scrollBy(0, 5);
        assertEquals(TEES[10], titles(grid(11)).get(10));
        Thread.sleep(500);
        idle();
        assertEquals(11, grid.getAdapter().getItemCount());

        // Category "1", Clothing, has no products of its own. Its screen shows noResults, hides
        // the results, and hides the floating menu.
        activity.onClickViewAll("1");
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                View view = activity.currentFragment.getView();
                return view != null && view.findViewById(R.id.noResults).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Clothing", title());
        assertEquals(View.GONE, activity.currentFragment.getView().findViewById(R.id.results).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_rfal).getVisibility());
    }

    @Test
    public void sortDialogsReorderTheGridAndClearRestoresTheShopOrder() throws Exception {
        start(3);
        activity.onClickViewAll("11");
        RecyclerView grid = grid(10);
        // Label 0 sorts by title and label 1 by price. A to Z gives Black, Classic, Green, Grey,
        // Navy, Orange, Pink, Striped, White, Yellow, which is tees 4, 1, 5, 8, 2, 10, 9, 6, 3, 7.
        sort(0, R.id.AtoZ);
        assertEquals(tees(4, 1, 5, 8, 2, 10, 9, 6, 3, 7), titles(grid));
        sort(0, R.id.ZtoA);
        assertEquals(tees(7, 3, 6, 9, 10, 2, 8, 5, 1, 4), titles(grid));
        sort(1, R.id.LtoH);
        assertEquals(tees(3, 7, 8, 9, 1, 10, 2, 4, 6, 5), titles(grid));
        sort(1, R.id.HtoL);
        assertEquals(tees(5, 6, 4, 2, 10, 1, 9, 8, 7, 3), titles(grid));
        // The price dialog's negative button clears the sort, and the grid returns to the shop
        // order 1 to 10.
        activity.onRFACItemLabelClick(1, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(tees(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), titles(grid));
    }

    // The drag moves the range's max thumb to 45% of 299..799, i.e. 524
    @Test
    public void attributeFilterKeepsMatchingProductsAndPricePanelFiltersInsideOrOutside() throws Exception {
        start(6);
        activity.onClickViewAll("11");
        // Scrolling to the tenth item loads the second page, so later assertions cover eleven
        // products.
        grid(10).scrollToPosition(9);
        RecyclerView grid = grid(11);
        View filter = openFilter();
        assertEquals(Arrays.asList("Color", "Size", "Price"), texts((ViewGroup) filter.findViewById(R.id.left_section)));
        // Applying with nothing chosen closes the panel and keeps all eleven products.
        filter.findViewById(R.id.apply).performClick();
        idle();
        assertFalse(filter.isAttachedToWindow());
        assertEquals(11, grid.getAdapter().getItemCount());

        filter = openFilter();
        // Red and Blue are picked in the right section that shows when the panel opens, before
        // switching to Size and picking M; only tees 1 and 6 pass the combined choice.
        click(filter, R.id.right_section, "Red");
        click(filter, R.id.right_section, "Blue");
        click(filter, R.id.left_section, "Size");
        click(filter, R.id.right_section, "M");
        filter.findViewById(R.id.apply).performClick();
        idle();
        assertEquals(tees(1, 6), titles(grid));

        openFilter().findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing needs the confirmation dialog's positive button. The order can change, so both
        // lists are sorted before they are compared.
        idle();
        assertEquals(sorted(tees(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)), sorted(titles(grid)));

        // a size is matched whole: XL leaves out the L tees
        filter = openFilter();
        click(filter, R.id.left_section, "Size");
        click(filter, R.id.right_section, "XL");
        filter.findViewById(R.id.apply).performClick();
        idle();
        assertEquals(tees(11), titles(grid));
        openFilter().findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        filter = openFilter();
        click(filter, R.id.left_section, "Price");
        // The RangeSeekBar is the first child of range, and the drag waits until it has a width.
        final View bar = ((ViewGroup) filter.findViewById(R.id.range)).getChildAt(0);
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                return bar.getWidth() > 0;
            }
        });
        // r matches the bar's 12dp thumbRadius. The drag starts on the max thumb's centre at width
        // - r and ends 45% along the track, leaving tees 1, 3, 7, 8 and 9.
        float r = 12 * bar.getResources().getDisplayMetrics().density;
        ShopServer.drag(bar, bar.getWidth() - r, r + 0.45f * (bar.getWidth() - 2 * r));
        idle();
        assertEquals(sorted(tees(1, 3, 7, 8, 9)), sorted(titles(grid)));

        // the chosen range stays through a sort, and through a tick of exclude on the reopened panel
        activity.onBackPressed();
        // A to Z keeps the chosen range, so the unsorted titles already equal the sorted expected
        // list.
        sort(0, R.id.AtoZ);
        assertEquals(sorted(tees(1, 3, 7, 8, 9)), titles(grid));
        filter = openFilter();
        click(filter, R.id.left_section, "Price");
        // Exclude keeps the products outside the range, which is the other six tees, still in A to
        // Z order.
        filter.findViewById(R.id.exclude).performClick();
        idle();
        assertEquals(sorted(tees(2, 4, 5, 6, 10, 11)), titles(grid));

        // with both thumbs at one price the reopened panel still offers the range
        View range = ((ViewGroup) filter.findViewById(R.id.range)).getChildAt(0);
        // Dragging to x=0 clamps the max thumb down onto the min, so both thumbs end at one price.
        ShopServer.drag(range, range.getWidth() - r, 0);
        idle();
        click(filter, R.id.left_section, "Price");
        assertEquals(View.VISIBLE, ((ViewGroup) filter.findViewById(R.id.range)).getChildAt(0).getVisibility());
    }

    // the four orders, and -1 restoring the given order with the inverse range
    @Test
    public void setFilterSortsFourWaysAndKeepsOutsideTheRange() {
        // Given order Bag 30, apple 10, Cap 20. The expected order for mode 0 puts "apple" before
        // "Bag", which only a comparison that ignores case gives.
        ArrayList<ProductDetail> products = new ArrayList<>(Arrays.asList(
                product("1", "Bag", "30"), product("2", "apple", "10"), product("3", "Cap", "20")));
        ProdListRecyclerViewAdapter adapter = new ProdListRecyclerViewAdapter(products, RuntimeEnvironment.getApplication());
        RecyclerView list = list(adapter);
        adapter.setFilter(0, false, 0, 100);
        assertEquals(Arrays.asList("apple", "Bag", "Cap"), titles(list));
        adapter.setFilter(1, false, 0, 100);
        assertEquals(Arrays.asList("Cap", "Bag", "apple"), titles(list));
        // Mode 3 orders by price from high to low (30, 20, 10) and mode 2 from low to high.
        adapter.setFilter(3, false, 0, 100);
        assertEquals(Arrays.asList("Bag", "Cap", "apple"), titles(list));
        adapter.setFilter(2, false, 0, 100);
        assertEquals(Arrays.asList("apple", "Cap", "Bag"), titles(list));
        // Mode -1 restores the given order; with inverse set, Cap at 20 falls inside 15..25 and is
        // dropped.
        adapter.setFilter(-1, true, 15, 25);
        assertEquals(Arrays.asList("Bag", "apple"), titles(list));
    }

    // a page appended after the attribute filter still shows
    @Test
    public void attributeFilterKeepsPagesAppendedAfterIt() {
        ArrayList<ProductDetail> products = new ArrayList<>(Arrays.asList(
                product("1", "One", "10"), product("2", "Two", "20"), product("3", "Three", "30")));
        ProdListRecyclerViewAdapter adapter = new ProdListRecyclerViewAdapter(products, RuntimeEnvironment.getApplication());
        RecyclerView list = list(adapter);
        // Only ids 1 and 3 are shown; product 4, added to the same list afterwards, still shows
        // after notifyDataSetChanged.
        adapter.setattributeFilter(new ArrayList<>(Arrays.asList("1", "3")));
        assertEquals(Arrays.asList("One", "Three"), titles(list));
        products.add(product("4", "Four", "40"));
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList("One", "Three", "Four"), titles(list));
    }
}
