/*
 * Loads the orders with one GetRequest from onCreate. processResponse keeps the parsed orders in a
 * field, and postexecute turns them into address strings for a plain ListView. preparePostData
 * returns null because only a GET is made.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.Orders;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Lists the delivery addresses of the signed-in user's orders, each address once.
 */
public class MyAddresses extends AppCompatActivity implements Callbacks {

    String ordersUrl = "http://store.example/user/orders/?format=json";
    ProgressDialog progressDialog;
    /**
     * Replaced as a whole by processResponse, and read only once postexecute sees a 200 status.
     */
    ArrayList<Orders> orders = new ArrayList<Orders>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_addresses);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading addresses...");
        progressDialog.setCancelable(false);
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
        // Parsing is handed to Parser together with an editor on the same Users preferences that
        // Login fills.
        orders = Parser.reset_order_db(response, getSharedPreferences("Users", MODE_PRIVATE).edit());
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // On a failed status the list keeps whatever adapter it had, or stays blank.
        if (status != 200) {
            Utils.showToast("Something went wrong, please try again.", this);
            return;
        }
        // A set keeps the first place of each address and drops repeats.
        Set<String> addresses = new LinkedHashSet<String>();
        for (Orders order : orders) {
            // Two orders with address "A St", city X, state Y and pin 100 both give "A St\nX, Y -
            // 100", so that address shows once; a difference in any part makes two entries.
            addresses.add(order.getAddress() + "\n" + order.getCity() + ", " + order.getState() + " - " + order.getPin());
        }
        ((ListView) findViewById(R.id.addressList)).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, new ArrayList<String>(addresses)));
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return null;
    }
}
