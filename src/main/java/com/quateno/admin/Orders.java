/*
 * Loads the orders once from onCreate through GetRequest and the Callbacks methods.
 * processResponse swaps in the list that Parser builds. postexecute turns each order into a
 * two-line row for a SimpleAdapter, and a tap passes the order at that position to UpdateOrder.
 * The rows are built from the orders field in the same order, so a row's position indexes that
 * field directly.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Lists the signed-in user's orders; a tap opens UpdateOrder with that order. The model class
 * shares this screen's name, so it is written out in full.
 */
public class Orders extends AppCompatActivity implements Callbacks {

    String ordersUrl = "http://store.example/user/orders/?format=json";
    ProgressDialog progressDialog;
    ListView orderList;
    /**
     * The rows mirror this list index for index, and the click listener depends on that to pick
     * the right order.
     */
    ArrayList<com.quateno.admin.DataBase.Orders> orders = new ArrayList<com.quateno.admin.DataBase.Orders>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading orders...");
        progressDialog.setCancelable(false);
        orderList = (ListView) findViewById(R.id.orderList);
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Orders.this, UpdateOrder.class);
                // An object passed as an extra must be Serializable or Parcelable; the model class
                // has to stay one of these.
                intent.putExtra("order", orders.get(position));
                // Tells UpdateOrder that it was opened from this list.
                intent.putExtra("from", "orders");
                startActivity(intent);
            }
        });
        // Sent after the listener is set. Until postexecute sets an adapter the list has no rows,
        // so no tap can reach an empty orders list.
        new GetRequest(this, ordersUrl, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void preexecute(String url) {
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Same parsing call as MyAddresses, with an editor on the Users preferences handed to
        // Parser.
        orders = Parser.reset_order_db(response, getSharedPreferences("Users", MODE_PRIVATE).edit());
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // A failed load leaves the list as it was and only shows a toast.
        if (status != 200) {
            Utils.showToast("Something went wrong, please try again.", this);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (com.quateno.admin.DataBase.Orders order : orders) {
            Map<String, String> row = new HashMap<String, String>();
            // An order with id 42, status Shipped and total 500 shows "Order #42" over "<created>
            // Shipped  Total: 500", with two spaces between the parts.
            row.put("id", "Order #" + order.getOrder_id());
            row.put("detail", order.getCreated() + "  " + order.getStatus() + "  Total: " + order.getTotal_order());
            rows.add(row);
        }
        // The keys id and detail feed text1 and text2 of simple_list_item_2, in the order of the
        // two arrays.
        orderList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"id", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        // Only a GET is sent from this screen, so no post body is built.
        return null;
    }
}
