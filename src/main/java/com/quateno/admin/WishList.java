/*
 * Loads the signed-in user's wish list once, in onCreate, and shows it in a two-column grid. The
 * adapter is built at startup around the products list, and that list is only ever grown in place.
 * processResponse parses a 200 answer into fetched. postexecute then appends fetched to products
 * and calls notifyDataSetChanged, so the same adapter shows the new items. viewProduct opens
 * ProductDetailActivity for a product id.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Shows the signed-in user's wish list in a grid; a tap opens the product.
 */
public class WishList extends AppCompatActivity implements Callbacks, Interfaces.viewProduct {

    String wishListUrl = "http://store.example/user/wishlist/?format=json";
    ProgressDialog progressDialog;
    /**
     * The adapter holds this same list object. Assigning a new list to the field would leave the
     * grid bound to the old one, so changes must go through add or addAll.
     */
    ArrayList<ProductDetail> products = new ArrayList<ProductDetail>();
    /**
     * Null until a 200 response has been parsed; postexecute treats a null value as a failed load.
     */
    ArrayList<ProductDetail> fetched;
    SearchListRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.wishList);
        // Span count 2 sets the number of columns in the grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new SearchListRecyclerViewAdapter(products, this);
        recyclerView.setAdapter(adapter);
        new GetRequest(this, wishListUrl, this);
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
        // Only a 200 answer holds the "items" object the parser needs.
        if (response.getStatusLine().getStatusCode() == 200) {
            fetched = Parser.parse_product_wishlist(response, this);
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        // A 200 status whose body failed to parse still leaves fetched null, so both cases end in
        // the same toast.
        if (status != 200 || fetched == null) {
            Utils.showToast("Something went wrong, please try again.", this);
            return;
        }
        // Appends rather than replaces, so items already in products stay in place ahead of the
        // newly fetched ones.
        products.addAll(fetched);
        adapter.notifyDataSetChanged();
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return null;
    }

    @Override
    public void viewProduct(String id) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // The product id is passed under the "id" key.
        intent.putExtra("id", id);
        startActivity(intent);
    }
}
