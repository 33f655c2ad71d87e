/*
 * Shows the cart stored as JSON text under "cartJson" in the "Users" preferences. onCreate parses
 * that text with Parser.getCartfromJSON and turns each line into a two-line row of name and
 * "quantity x unit price". It adds each line's cost to the total shown below the list. A missing
 * entry reads as "[]" and malformed text falls back to an empty Cart, so both show no rows and
 * "Total: 0.0".
 */
package com.quateno.admin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the lines of the cart kept as "cartJson" and their total.
 */
public class CartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Cart cart;
        try {
            cart = Parser.getCartfromJSON(new JSONArray(getSharedPreferences("Users", MODE_PRIVATE).getString("cartJson", "[]")));
        } catch (JSONException e) {
            cart = new Cart();
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        float total = 0f;
        for (CartProduct line : cart.getProducts()) {
            // The shop charges the discounted price where there is one.
            String discounted = line.getDiscountedPrice();
            // A discount that came from a JSON null can arrive as the text "null", so that case
            // also falls back to the full price. Example: price "10", discount "8" and quantity 3
            // give price 8.0, a row "3 x 8.0" and 24.0 added to the total.
            float price = Float.parseFloat(discounted == null || discounted.equals("null") ? line.getPrice() : discounted);
            total += price * line.getQuantity();
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", line.getName());
            // The float prints with Java's float formatting, so a price of 8 shows as "8.0".
            row.put("detail", line.getQuantity() + " x " + price);
            rows.add(row);
        }
        ((ListView) findViewById(R.id.cartList)).setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        ((TextView) findViewById(R.id.total)).setText("Total: " + total);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar's up arrow, enabled in onCreate; finishing returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
