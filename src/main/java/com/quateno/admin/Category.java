/*
 * Shows the products of one category, or featured products when the id is "featured", in a
 * two-column grid and asks for more as the list reaches its end. Network results come back through
 * the Callbacks methods. preexecute shows the progress bar, and processResponse parses a 200
 * response and appends its products. postexecute then hides the bar and uses the URL to tell a
 * first request, which runs loadProducts, from a later page, which refreshes the price range,
 * title and adapter. loadProducts reads the products from DatabaseHandler, builds the adapter and
 * attaches the scroll listener that requests baseUrl + next_url.
 */
package com.quateno.admin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderLayout;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class Category extends Fragment implements Callbacks, Interfaces.filter {

    /**
     * Both fields are static and shared by every instance. next_url drives paging; it has already
     * moved to the following page when postexecute runs.
     */
    public static String next_url = "?format=json&attrs=1&limit=10&ia=true&cat=";
    public static String next_url_first = "?format=json&attrs=1&limit=10&ia=true&cat=";


    private RecyclerView catList;
    private DatabaseHandler dbHandler;

    LinearLayout results,noResults;
    ProdListRecyclerViewAdapter adapter;
    private ArrayList<ProductDetail> products;
    private GridLayoutManager layoutManager;
    private SliderLayout slider;
    private ProgressBar progressBar;

    /**
     * Price bounds handed to the activity title. maxPrice never goes down, because
     * updatePriceRange does not reset it.
     */
    float maxPrice = 0.0f;
    float minPrice = 0.0f;

    /**
     * Set from the CatId argument. It holds one id, several ids joined by commas such as "3,5", or
     * "featured".
     */
    private String catId = "";

    private int pageIndex = 0;


    private boolean active = true;

    /**
     * Every request URL begins with baseUrl, and postexecute relies on that prefix to recognise
     * this fragment's responses.
     */
    String baseUrl = "http://shop.example/store/api/v2/product/";
    private String defaultQuery = "?format=json&limit=10&f=true&ia=true&attrs=1";


    /**
     * Stores the id under "CatId", the key onCreate reads.
     */
    public static Category newInstance(String catId) {
        Category fragment = new Category();
        Bundle args = new Bundle();
        args.putString("CatId", catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, catId stays an empty string.
        if (getArguments() != null) {
            catId = getArguments().getString("CatId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        Context context = view.getContext();
        catList = (RecyclerView) view.findViewById(R.id.catList);
        catList.setBackgroundColor(Color.WHITE);
        results = (LinearLayout) view.findViewById(R.id.results);
        noResults = (LinearLayout) view.findViewById(R.id.noResults);

        catList.setNestedScrollingEnabled(false);
        // Two columns. GridLayoutManager extends LinearLayoutManager, so it can be passed to
        // EndlessRecyclerOnScrollListener.
        layoutManager = new GridLayoutManager(context, 2);
        slider = (SliderLayout) view.findViewById(R.id.slider);
        slider.setVisibility(View.GONE);
        catList.setLayoutManager(layoutManager);

        products = new ArrayList<ProductDetail>();


        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Featured products use defaultQuery with no category, while a category uses
        // next_url_first followed by catId. postexecute compares against exactly these two
        // strings.
        if (catId.equalsIgnoreCase("featured")) {
            new GetRequest(this, baseUrl + defaultQuery, getActivity());
        } else {
            new GetRequest(this, baseUrl + next_url_first + catId, getActivity());
        }

        return view;
    }

    private void loadProducts() {
        // Products are read back from the local database here, not taken straight from the list
        // that processResponse built.
        dbHandler = new DatabaseHandler(getActivity());
        // A comma list such as "3,5" appends the products of 3 and then of 5 to the current list.
        // A single id or "featured" replaces the list with the database result.
        if (catId.contains(",")) {
            String[] catList = catId.split(",");
            for (int i = 0; i < catList.length; i++) {
                products.addAll(dbHandler.getAllProducts(catList[i]));
            }
        } else if (catId.equalsIgnoreCase("featured")) {
            products = dbHandler.getFeaturedProducts(100);
        } else {
            products = dbHandler.getAllProducts(catId);
        }
        // The activity must implement Interfaces.HideRfa and Interfaces.changeTitle, or these
        // casts throw ClassCastException.
        if (products.size() <= 0) {
            ((Interfaces.HideRfa) getActivity()).hide();
        }
        // The range is computed before setTitle so that the title shows the current bounds.
        updatePriceRange();
        if (catId.equalsIgnoreCase("featured")) {
            ((Interfaces.changeTitle) getActivity()).setTitle("Featured Products", maxPrice, minPrice);
        } else {
            ((Interfaces.changeTitle) getActivity()).setTitle(dbHandler.getCatNameFromId(catId), maxPrice, minPrice);
        }

        if (products.size() > 0) {
            results.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
            // The adapter gets the same list object, so later pages appended to products appear
            // after notifyDataSetChanged.
            adapter = new ProdListRecyclerViewAdapter(products, getActivity());
            catList.setAdapter(adapter);

        } else {
            results.setVisibility(View.GONE);
            noResults.setVisibility(View.VISIBLE);
        }


        catList.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onScrolledToEnd() {

                Log.e("Position","Last item reached");
                Log.e("...", "Last Item Wow !");

                // Paging stops once next_url is null. While a page loads, its progress bar shows
                // and no other request is sent.
                if (next_url != null && progressBar.getVisibility() != View.VISIBLE) {
                    new GetRequest(Category.this, baseUrl + next_url, getActivity());
                }

            }
        });



    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void filterBy(int sortBy, boolean inverseCheck, float min, float max) {
        // Catches every exception. A filter applied before the first load, while adapter is still
        // null, only prints a stack trace.
        try {
            adapter.setFilter(sortBy, inverseCheck, min, max);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void attributeFilerBy(ArrayList<String> filterItems) {
            adapter.setattributeFilter(filterItems);
    }

    /**
     * Example: with maxPrice 0 and prices "12.5", "8" and "20", minPrice becomes 8 and maxPrice
     * 20. Float.parseFloat throws NumberFormatException on a price that is not a number, and
     * nothing here catches it.
     */
    private void updatePriceRange() {

        if (products.size() > 0) {
            minPrice = Float.parseFloat(products.get(0).getPrice());
        } else {
            minPrice = 0.0f;
        }
        for (int i = 0; i < products.size(); i++) {
            float price = Float.parseFloat(products.get(i).getPrice());
            if (price > maxPrice)
                maxPrice = price;
            if (price < minPrice)
                minPrice = price;

        }
    }

    @Override
    public void postexecute(String url, int statusCode) {

        // Hidden first, so the scroll listener is free to send the next page request.
        progressBar.setVisibility(View.GONE);
        // An exact match with either first-request URL runs the full load. Any other URL under
        // baseUrl is treated as a further page.
        if (url.equalsIgnoreCase(baseUrl + next_url_first + catId)) {
            loadProducts();
        } else if (url.equalsIgnoreCase(baseUrl + defaultQuery)) {
            loadProducts();
        } else if(url.startsWith(baseUrl)){
            updatePriceRange();

            if (catId.equalsIgnoreCase("featured")) {
                ((Interfaces.changeTitle) getActivity()).setTitle("Featured Products", maxPrice, minPrice);
            } else {
                ((Interfaces.changeTitle) getActivity()).setTitle(dbHandler.getCatNameFromId(catId), maxPrice, minPrice);
            }

            // processResponse has already appended the page to products, the list the adapter
            // holds.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void preexecute(String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void processResponse(HttpResponse response, String requestUrl) {

        try {
            // Responses other than 200 add nothing. If parsing throws, the exception is printed
            // and the list stays as it was.
            if (response.getStatusLine().getStatusCode() == 200) {
                // catId is passed to the parser along with the response.
                ArrayList<ProductDetail> productslist = Parser.add_product_search(response, getActivity(), catId);
                products.addAll(productslist);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httppost) {
        // No POST body is built, since this fragment sends only GetRequest calls.
        return null;
    }

    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener  {
        public String TAG = AllCategories.EndlessRecyclerOnScrollListener.class.getSimpleName();

        private LinearLayoutManager layoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // canScrollVertically(1) is false at the bottom. This fires on every scroll event
            // while there.
            if (!recyclerView.canScrollVertically(1)){
                onScrolledToEnd();
            }
        }
        public abstract void onScrolledToEnd();
    }

}
