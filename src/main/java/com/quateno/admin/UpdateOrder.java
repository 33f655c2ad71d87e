/*
 * Reads an Orders object from the launching intent's serializable "order" extra and fills six
 * labelled TextViews with its fields. The address line joins address, city, state and pin, as in
 * "12 Main St, Pune, MH - 411001". The up arrow closes the screen.
 */
package com.quateno.admin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.quateno.admin.DataBase.Orders;

/**
 * Shows the order passed as the "order" extra.
 */
public class UpdateOrder extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every launcher must put an Orders under "order": without it this cast yields null and
        // the first getter call below throws, so the screen fails in onCreate.
        Orders order = (Orders) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.orderId)).setText("Order #" + order.getOrder_id());
        ((TextView) findViewById(R.id.orderDate)).setText("Placed on: " + order.getCreated());
        ((TextView) findViewById(R.id.orderStatus)).setText("Status: " + order.getStatus());
        ((TextView) findViewById(R.id.payment)).setText("Payment: " + order.getPayment_method() + " (" + order.getPayment_status() + ")");
        ((TextView) findViewById(R.id.total)).setText("Total: " + order.getTotal_order());
        ((TextView) findViewById(R.id.address)).setText("Deliver to: " + order.getAddress() + ", " + order.getCity() + ", "
                + order.getState() + " - " + order.getPin());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
