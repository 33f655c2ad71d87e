/*
 * Runs a product title search from a search intent and shows the results in a two-column grid,
 * loading more pages as the user scrolls down. onCreate builds the first request URL from the
 * query, and the scroll listener builds later ones from nextPageQuery, which parseProducts
 * overwrites with the server's meta.next value after each response. Through the Callbacks methods,
 * preexecute shows a spinner, processResponse parses the JSON and appends the items to the shared
 * products list that the adapter displays, and postexecute either refreshes the grid or shows the
 * empty state. Each parsed product is also handed to DatabaseHandler.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity implements Callbacks, Interfaces.viewProduct {

    RecyclerView recyclerView;
    String productApiPath = "/api/data/product/";
    /**
     * Holds only the most recent page's parse result, or null if parsing failed.
     */
    private ArrayList<ProductDetail> fetchedProducts = new ArrayList();
    /**
     * Grows across pages and is never cleared; the adapter is built on this same list instance, so
     * appending here and calling notifyDataSetChanged updates the grid.
     */
    private ArrayList<ProductDetail> products = new ArrayList<>();
    ProgressDialog progressDialog;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    //to check that next page exist
    String nextPageQuery = "?format=json&limit=10&title__icontains=";
    /**
     * Starts true so the first growth in item count only sets the baseline; it is set true again
     * after each page request until the count grows past previousItemCount.
     */
    private boolean loading = true;
    private int previousItemCount = 0;
    LinearLayout noResultsLayout;
    private SearchListRecyclerViewAdapter adapter;
    private String searchUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noResultsLayout = (LinearLayout) findViewById(R.id.noResults);
        recyclerView = (RecyclerView) findViewById(R.id.searchItemList);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        Intent intent = getIntent();
        adapter = new SearchListRecyclerViewAdapter(products,this);
        recyclerView.setAdapter(adapter);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Only the first request adds the trimmed query; later pages get their full query
            // string from the response.
            searchUrl = "http://store.example/store" + productApiPath+nextPageQuery + query.trim();
            getSupportActionBar().setTitle(Utils.capitalizeFirstLetter(query));
            try {
                URL url = new URL(searchUrl);
                // The multi-argument URI constructor quotes characters that are illegal in a URL,
                // so a query like "red shoe" is sent as title__icontains=red%20shoe.
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                url = uri.toURL();
                new GetRequest(this, url.toString(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger a page load.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // A grown item count means the last requested page has arrived, so paging is
                    // re-armed and the new count becomes the baseline.
                    if (loading && (totalItemCount > previousItemCount)) {
                        loading = false;
                        previousItemCount = totalItemCount;
                    }
                    // Fires when the items not on screen number no more than the first visible
                    // position plus 5. For example, with 20 items, 6 visible and the first visible
                    // at 10, 14 <= 15 triggers a load.
                    if (!loading && ((totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + 5))) {
                        // End has been reached
                        Log.e("...", "Last Item Wow !");
                        // A value of five characters or fewer, such as an empty string, is treated
                        // as "no next page" and no request is made.
                        if(nextPageQuery.length() > 5) {
                            // The next-page value is appended directly to the API path, without
                            // the URI re-encoding used for the first request.
                            searchUrl = "http://store.example/store" + productApiPath + nextPageQuery;
                            new GetRequest(SearchResultActivity.this, searchUrl, SearchResultActivity.this);
                        }

                        // Set even when no request was sent, so no further load is tried until the
                        // item count grows again.
                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_activity, menu);
        SearchManager searchManager =
                (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView =
                (SearchView) search.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void postexecute(String url, int responseCode) {
        // The empty check runs on the total accumulated across all pages, so the empty state can
        // only appear while nothing has been loaded at all.
        progressDialog.dismiss();
        if(products.size()<=0) {
            noResultsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Utils.showToast("No product found, please try something else.", this);
        } else {
            noResultsLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void preexecute(String url) {
        progressDialog.show();

    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Also updates nextPageQuery as a side effect, which the scroll listener reads.
        fetchedProducts = parseProducts(response,this);
        // parsing returns null when the response could not be read
        if (fetchedProducts != null) {
            products.addAll(fetchedProducts);
        }
        Log.e("Product list", products.toString());
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost postData) {
        return null;
    }

    @Override
    public void viewProduct(String product_id) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("id", product_id);
        startActivity(intent);
    }

    /**
     * Parses a listing response with top-level "meta" and "objects". It keeps only objects that
     * have all ten required keys and skips any others without notice. A JSONException or
     * IOException, including a missing "meta" or "objects", returns null instead of a list.
     */
    private ArrayList<ProductDetail> parseProducts(HttpResponse response, Context context) {
        try {
            String responseString = Utils.convertInputStreamToString(response
                    .getEntity().getContent());
            Log.d("tag", "data sent from cust=" + responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            // optString returns an empty string when "next" is absent, which stops further paging.
            nextPageQuery = jsonObject.getJSONObject("meta").optString("next");
            JSONArray resultSet = jsonObject.getJSONArray("objects");
            //prepare arraylist for storing the product concise details
            ArrayList<ProductDetail> fetchedProducts = new ArrayList<>();
            // Every product that is kept is also passed to addallproduct as well as returned.
            DatabaseHandler handler = new DatabaseHandler(context);
            for(int index = 0; index < resultSet.length(); index++) {
                JSONObject product = resultSet.getJSONObject(index);
                // The keys tested here are the ones read below with getString, so those calls
                // cannot fail for a missing key.
                if(product.has("discounted_price") && product.has("id") && product.has("image") && product.has("initial_stock")&& product.has("is_active")&& product.has("is_featured") && product.has("price")&& product.has("short_description") && product.has("stock")&& product.has("title")) {
                    ProductDetail fetchedProduct = new ProductDetail();
                    fetchedProduct.setProd_id(product.getString("id"));
                    fetchedProduct.setRating_score(product.optString("rating_score"));
                    fetchedProduct.setRating_votes(product.optString("rating_votes"));

                    fetchedProduct.setBank(product.optString("bank"));
                    fetchedProduct.setCod(product.optString("cod"));
                    fetchedProduct.setPayment_gateway(product.optString("payment_gateway"));

                    fetchedProduct.setDesc(product.optString("description"));
                    fetchedProduct.setInitialStock(product.getString("initial_stock"));
                    fetchedProduct.setIsActive(product.getString("is_active"));
                    fetchedProduct.setIsFeatured(product.getString("is_featured"));
                    fetchedProduct.setOption1_name(product.optString("option1_name"));
                    fetchedProduct.setOption2_name(product.optString("option2_name"));
                    fetchedProduct.setOption3_name(product.optString("option3_name"));
                    fetchedProduct.setShort_desc(product.getString("short_description"));
                    fetchedProduct.setPrice(product.getString("price"));
                    fetchedProduct.setModified(product.optString("modified"));
                    fetchedProduct.setDiscount(product.getString("discounted_price"));
                    fetchedProduct.setWeight(product.optString("weight"));
                    fetchedProduct.setStock(product.getString("stock"));
                    fetchedProduct.setTitle(toTitleCase(product.getString("title")));
                    //getting image set
                    String[] imageSet = new String[10];
                    //GET IMAGES
                    imageSet[0] = product.getString("image");
                    imageSet[1] = product.optString("image2");
                    imageSet[2] = product.optString("image3");
                    imageSet[3] = product.optString("image4");
                    imageSet[4] = product.optString("image5");
                    imageSet[5] = product.optString("image6");
                    imageSet[6] = product.optString("image7");
                    imageSet[7] = product.optString("image8");
                    imageSet[8] = product.optString("image9");
                    imageSet[9] = product.optString("image10");
                    fetchedProduct.setImages(imageSet);

                    // Unlike the main set, the first zoom image is optional, so every slot may be
                    // an empty string.
                    String[] imageSet_Zoom = new String[10];
                    //GET IMAGES ZOOM
                    imageSet_Zoom[0] = product.optString("zoom_image");
                    imageSet_Zoom[1] = product.optString("zoom_image2");
                    imageSet_Zoom[2] = product.optString("zoom_image3");
                    imageSet_Zoom[3] = product.optString("zoom_image4");
                    imageSet_Zoom[4] = product.optString("zoom_image5");
                    imageSet_Zoom[5] = product.optString("zoom_image6");
                    imageSet_Zoom[6] = product.optString("zoom_image7");
                    imageSet_Zoom[7] = product.optString("zoom_image8");
                    imageSet_Zoom[8] = product.optString("zoom_image9");
                    imageSet_Zoom[9] = product.optString("zoom_image10");
                    fetchedProduct.setImages_zoom(imageSet_Zoom);

                    String[] imageSet_desc = new String[10];
                    //GET IMAGES DESC
                    imageSet_desc[0] = product.optString("desc_image");
                    imageSet_desc[1] = product.optString("desc_image2");
                    imageSet_desc[2] = product.optString("desc_image3");
                    imageSet_desc[3] = product.optString("desc_image4");
                    imageSet_desc[4] = product.optString("desc_image5");
                    imageSet_desc[5] = product.optString("desc_image6");
                    imageSet_desc[6] = product.optString("desc_image7");
                    imageSet_desc[7] = product.optString("desc_image8");
                    imageSet_desc[8] = product.optString("desc_image9");
                    imageSet_desc[9] = product.optString("desc_image10");
                    fetchedProduct.setImages_desc(imageSet_desc);

                    fetchedProducts.add(fetchedProduct);
                    handler.addallproduct(fetchedProduct);
                }
            }
            return fetchedProducts;
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // set first letter of each word to uppercase
    private String toTitleCase(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean space = true;
        // The whole string is lowercased first so that only word starts end up capitalised. For
        // example, "  hELLO   wORLD " becomes "Hello   World", and inner runs of spaces are kept.
        str = str.trim().toLowerCase();
        for (char c : str.toCharArray()) {
            // isSpaceChar matches Unicode space separators but not tabs or newlines, so a letter
            // after a tab is not capitalised.
            if(Character.isSpaceChar(c)) {
                space = true;
            } else {
                if(space) {
                    c = Character.toTitleCase(c);
                    space =false;
                }
            }
            stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }
}
