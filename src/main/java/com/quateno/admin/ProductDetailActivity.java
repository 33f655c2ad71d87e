/*
 * One GetRequest from onCreate fetches the product. processResponse keeps the parsed product only
 * on a 200 answer, and postexecute either fills the views or shows an error toast while product is
 * still null. The add-to-cart button reads the cart JSON from the Users preferences, updates it
 * through Parser's cart conversions and writes it back. It does nothing until the product has
 * loaded.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Parser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one product, fetched by the "id" extra, and adds it to the cart kept as "cartJson".
 */
public class ProductDetailActivity extends AppCompatActivity implements Callbacks {

    ProgressDialog progressDialog;
    /**
     * Null until a 200 answer is parsed. postexecute and addToCart both treat null as not loaded.
     */
    ProductDetail product;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cart is stored in the same Users preferences as the login data.
        preferences = getSharedPreferences("Users", MODE_PRIVATE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        findViewById(R.id.addToCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
        // Sent after the button listener is set; a tap before the answer arrives hits the null
        // check in addToCart.
        new GetRequest(this, "http://store.example/store/api/data/product/" + getIntent().getStringExtra("id") + "/?format=json", this);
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
        // A non-200 answer leaves product null, and postexecute reports that as the error; the
        // status argument there is not read.
        if (response.getStatusLine().getStatusCode() == 200) {
            product = Parser.add_product_detail(response);
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        if (product == null) {
            Utils.showToast("Something went wrong, please try again.", this);
            return;
        }
        getSupportActionBar().setTitle(product.getTitle());
        ((TextView) findViewById(R.id.title)).setText(product.getTitle());
        ((TextView) findViewById(R.id.price)).setText("Price: " + product.getPrice());
        // The shop sends null for a product without a discount.
        TextView discountedPrice = (TextView) findViewById(R.id.discountedPrice);
        // Both a missing value and the literal text null hide the discounted line.
        if (product.getDiscount() == null || product.getDiscount().equals("null")) {
            discountedPrice.setVisibility(View.GONE);
        } else {
            discountedPrice.setText("Discounted price: " + product.getDiscount());
        }
        // Html.fromHtml turns the description's markup into styled text.
        if (product.getDesc() != null) {
            ((TextView) findViewById(R.id.description)).setText(Html.fromHtml(product.getDesc()));
        }
        // Only the first image is shown.
        Utils.setImageWithCheck(this, product.getImages()[0], (ImageView) findViewById(R.id.image));
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return null;
    }

    // Adds one more of a product already in the cart, or a new line with quantity one.
    private void addToCart() {
        // A tap before the product has loaded does nothing.
        if (product == null) {
            return;
        }
        Cart cart;
        try {
            // A missing cartJson reads as an empty array, so the first add starts an empty cart.
            // Text that will not parse falls back to a new Cart, which then replaces it on commit.
            cart = Parser.getCartfromJSON(new JSONArray(preferences.getString("cartJson", "[]")));
        } catch (JSONException e) {
            cart = new Cart();
        }
        CartProduct line = null;
        // The loop runs to the end, so if the same id appears twice, the last match gets the
        // increment.
        for (CartProduct cartProduct : cart.getProducts()) {
            if (product.getProd_id().equals(cartProduct.getProdID())) {
                line = cartProduct;
            }
        }
        if (line != null) {
            // A line already at quantity 2 becomes 3; no new line is added.
            line.setQuantity(line.getQuantity() + 1);
        } else {
            line = new CartProduct();
            line.setProdID(product.getProd_id());
            line.setName(product.getTitle());
            line.setPrice(product.getPrice());
            // The discount is copied as the product holds it, including the text null for no
            // discount.
            line.setDiscountedPrice(product.getDiscount());
            line.setImage(product.getImages()[0]);
            line.setStoreID(product.getStoreID());
            line.setQuantity(1);
            cart.addProduct(line);
        }
        // The whole cart is serialized again and committed synchronously, replacing the stored
        // string.
        preferences.edit().putString("cartJson", Parser.getJSONfromCart(cart).toString()).commit();
        Utils.showToast("Added to cart", this);
    }
}
