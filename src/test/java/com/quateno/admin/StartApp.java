/*
 * Starts the shop, then builds MainActivity twice in a row, each time waiting until the category
 * list holds more than one row. It prints the action bar title, every slider entry, every drawer
 * group name and every category row. A row lists the titles of the products in its inner strip, or
 * is marked as a banner when the strip has no adapter.
 */
package com.quateno.admin;

import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: brings up the stub shop, launches MainActivity twice (the second
 * start shows the categories the first one stored in the drawer) and prints what the home shows.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer.start();
        for (int run = 1; run <= 2; run++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.catList);
            ShopServer.idleUntil(new ShopServer.Condition() {
                public boolean met() {
                    // One row is not enough; the wait goes on until further category rows have
                    // been bound.
                    return rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1;
                }
            });
            System.out.println("\n=== Start " + run + ": " + activity.getSupportActionBar().getTitle());
            AllCategories home = (AllCategories) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
            for (String slide : home.sliderImages.keySet()) {
                // Newlines in the key are printed as " - " and a trailing "n" followed by digits
                // is removed; the value is printed after it.
                System.out.println("slide:  " + slide.replace("\n", " - ").replaceAll("n\\d+$", "") + "  " + home.sliderImages.get(slide));
            }
            ExpandableListAdapter drawer = ((ExpandableListView) activity.findViewById(R.id.exList)).getExpandableListAdapter();
            for (int i = 0; i < drawer.getGroupCount(); i++) {
                // The names come from parentCategories, read at the same index as each drawer
                // group.
                System.out.println("drawer: " + activity.parentCategories.get(i).getname());
            }
            RecyclerView.Adapter adapter = rows.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                RecyclerView strip = (RecyclerView) row.itemView.findViewById(R.id.catItems);
                StringBuilder products = new StringBuilder();
                // The null check is made on every pass, so a strip without an adapter lists
                // nothing.
                for (int j = 0; strip.getAdapter() != null && j < strip.getAdapter().getItemCount(); j++) {
                    RecyclerView.ViewHolder cell = strip.getAdapter().createViewHolder(strip, strip.getAdapter().getItemViewType(j));
                    strip.getAdapter().bindViewHolder(cell, j);
                    products.append(j == 0 ? "" : ", ").append(((TextView) cell.itemView.findViewById(R.id.product_title)).getText());
                }
                System.out.println("row:    " + ((TextView) row.itemView.findViewById(R.id.catName)).getText()
                        + (strip.getAdapter() == null ? "  (image banner)" : "  [" + products + "]"));
            }
        }
    }
}
