/*
 * Shows a home screen with an image slider above a vertically paged list of categories, loaded
 * through chained GetRequest calls that report back through the Callbacks methods. On a fresh
 * start it fetches the custom template JSON unless the database already holds it, then the
 * featured products, then category pages. postexecute picks the next request by matching the URL
 * that just finished. processResponse parses each body into shared fields (statisticsJson,
 * productDetails, categoryList), which postexecute and populateSliders turn into slides and a
 * CatListRecyclerViewAdapter. Further category pages load when the list is scrolled to its end,
 * and the progress bar's visibility marks a request in flight.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCategories extends Fragment implements BaseSliderView.OnSliderClickListener,ViewPagerEx.OnPageChangeListener,Callbacks  {



    private RecyclerView recyclerView;
    /**
     * Compared case-insensitively against callback URLs to route featured-product responses.
     */
    private String featuredUrl = "http://shop.example/store/api/v2/product/?format=json&limit=4&f=true";
    private boolean firstLoad = true;
    private ProgressDialog progressDialog;
    private ArrayList<ProductDetail> productDetails;
    private SliderLayout slider;
    /**
     * Maps each slide's description key to its image URL. It is replaced on every populateSliders
     * call and also handed to the list adapter.
     */
    HashMap<String, String> sliderImages = new HashMap<String, String>();
    ProgressBar progressBar;
    private String statisticsJson;
    DatabaseHandler databaseHandler;

    private int columnCount = 1;

    private ArrayList<CategoryWithProducts> categoryList = new ArrayList<>();
    private ArrayList<CategoryWithProducts> fetchedCategories;
    private CatListRecyclerViewAdapter adapter;

    /**
     * Category request URLs are this base plus a page suffix, and postexecute detects category
     * responses by a substring match on it.
     */
    String categoryUrl = "http://shop.example/store/api/v2/category/";
    /**
     * Static, so its value is shared by all instances and outlives the fragment. processResponse
     * recognises a category response only by comparing against categoryUrl plus this value, so it
     * must not change between sending a page request and handling its response.
     */
    public static String url_next_f_cat = "?format=json&limit=5&offset=0&a=true&attrs=1&prod_limit=0&&subcategories=0&f=True";
    public final String url_next_f_cat_first = "?format=json&limit=5&offset=0&a=true&attrs=1&prod_limit=0&&subcategories=0&f=True";
    public AllCategories() {
    }

    public static AllCategories newInstance() {
        AllCategories fragment = new AllCategories();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
        // Restarts paging at the first page for each newly created fragment, because the static
        // value may still hold a later page from an earlier instance.
        url_next_f_cat = url_next_f_cat_first;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item_list, container, false);
        ((Interfaces.changeTitle)getActivity()).setTitle(Parser.toTitleCase(getResources().getString(R.string.app_name)), 0,0);

        Context context = v.getContext();
        recyclerView = (RecyclerView) v.findViewById(R.id.catList);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        databaseHandler = new DatabaseHandler(getActivity());

        recyclerView.setNestedScrollingEnabled(false);
        slider = (SliderLayout) v.findViewById(R.id.slider);
        addScrollListener(recyclerView, linearLayoutManager);
        Log.e("FRAGMENT BACKSTACK","On oncreate" );
        // Together with onSaveInstanceState, this keeps the fragment and its fields across
        // configuration changes, so onActivityCreated does not fetch everything again.
        setRetainInstance(true);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Storing any value makes savedInstanceState non-null on recreation, which is what makes
        // onActivityCreated skip the initial requests.
        outState.putBoolean("FeaturedCalled", true);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If saved instance state is null, then this is a fresh execution of
        // the fragment and not a case of reinitialising the same fragment object
        if (savedInstanceState == null) {
            // A stored template JSON lets startup go straight to the featured products. Otherwise
            // the template is fetched first, and postexecute chains to the featured request
            // afterwards.
            if(databaseHandler.getStatisticsJson() == null || databaseHandler.getStatisticsJson().isEmpty())
                new GetRequest(this, "http://shop.example/store/api/data/customtemplate/?format=json&limit=10", getActivity());
            else
                new GetRequest(this, featuredUrl, getActivity());
        }
    }

    private void addScrollListener(RecyclerView recyclerView, LinearLayoutManager linearLayoutManager) {
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onScrolledToEnd() {
                Log.e("Position", "Last item reached");
                Log.e("...", "Last Item Wow !");
                // Paging stops once url_next_f_cat is null. While a page loads, its progress bar
                // shows and no other request is sent.
                if (url_next_f_cat != null && progressBar.getVisibility() != View.VISIBLE) {
                    new GetRequest(AllCategories.this, categoryUrl + url_next_f_cat, getActivity());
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
    public void postexecute(String url,int response) {
        progressBar.setVisibility(View.GONE);
        // Only a 200 continues the chain, so a failed featured request leaves the list without an
        // adapter and loads no categories. The featured row goes in at index 0 so it stays above
        // the category pages appended by processResponse.
        if (url.equalsIgnoreCase(featuredUrl)&& response == 200) {
            Categories featuredCategory = new Categories();
            featuredCategory.setname("Featured Products");
            featuredCategory.setCid("featured");
            categoryList.add(0,new CategoryWithProducts(featuredCategory, productDetails));
            // Reads the template from the database, which holds it either from an earlier run or
            // from the body processResponse just stored. populateSliders also creates the adapter
            // that the category branch below later notifies.
            populateSliders(databaseHandler.getStatisticsJson());
            new GetRequest(AllCategories.this, categoryUrl + url_next_f_cat, getActivity());
        }
        else if(url.contains(categoryUrl))
        {
            // Category pages were already appended to categoryList in processResponse, so only a
            // refresh is needed here.
            adapter.notifyDataSetChanged();
        } else if (url.equalsIgnoreCase("http://shop.example/store/api/data/customtemplate/?format=json&limit=10")) {
            // Uses the freshly downloaded body held in the field instead of re-reading the
            // database. On a first run the slides are therefore built here and built again after
            // the featured response.
            populateSliders(statisticsJson);
            new GetRequest(AllCategories.this, featuredUrl, getActivity());
        }
    }

    @Override
    public void preexecute(String url) {
        // The visible bar marks a request in flight. The scroll listener sends no page request
        // while it shows, and postexecute hides it again.
        progressBar.setVisibility(View.VISIBLE);
        if (url.equalsIgnoreCase(featuredUrl))
            progressBar.setVisibility(View.VISIBLE);
        if (url.equalsIgnoreCase(categoryUrl+url_next_f_cat_first))
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // A 201 is accepted here too, but postexecute continues the featured chain only on 200.
        if (response.getStatusLine().getStatusCode() == 200 || (response.getStatusLine().getStatusCode() == 201)) {

            try {
                if (url.equalsIgnoreCase("http://shop.example/store/api/data/customtemplate/?format=json&limit=10")) {
                    // The template body is kept both in the field and in the database, so later
                    // starts can skip this request.
                    statisticsJson = Utils.convertInputStreamToString(response.getEntity().getContent());
                    DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
                    databaseHandler.enterStatisticsJson(statisticsJson);
                }
                else if (url.equalsIgnoreCase(featuredUrl)) {
                    productDetails = Parser.add_product_search(response, getActivity(),"");
                }
                else if(url.equalsIgnoreCase(categoryUrl+url_next_f_cat))
                {
                    // Each page's categories are appended after earlier ones, so the list grows in
                    // request order.
                    fetchedCategories = Parser.add_category(response, getActivity());
                    categoryList.addAll(fetchedCategories);
                }
            } catch (IOException e) {
                // An unreadable body is only logged, and the field for that URL keeps its previous
                // value.
                e.printStackTrace();
            }
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * Builds the slides from the first element of "objects" and recreates the list adapter. Any
     * JSONException skips the sliders, but the adapter is still created.
     */
    private void populateSliders(String statisticsJson){


        try {
            // Uses the first element of the "objects" array. getString throws on an absent
            // slider_image key, aborting the loop, while optString turns missing headings into
            // empty text.
            JSONObject jsonObject = new JSONObject(statisticsJson);
            JSONArray jsonArray = jsonObject.getJSONArray("objects");
            jsonObject = jsonArray.getJSONObject(0);
            sliderImages = new HashMap<String, String>();
            // Checks at most ten slots, slider_image1 through slider_image10. A slot holding the
            // literal text "null" is skipped.
            for (int i = 1; i < 11; i++) {
                if (jsonObject.getString("slider_image" + i).equalsIgnoreCase("null"))
                    continue;
                if (!jsonObject.optString("slider_image" + i).startsWith("http")) {
                    // The trailing "n" plus the slot number keeps keys unique when two slides
                    // share a heading. For slot 3 with heading Sale and subheading Today, the key
                    // is the heading text, a newline, the subheading text and "n3". Cutting at the
                    // last "n" gives back the text, because the digits contain no n.
                    sliderImages.put(Html.fromHtml("<big>" + jsonObject.optString("slider_heading" + i)+ "</big>") +
                            "\n" + Html.fromHtml("<small>" + jsonObject.optString("slider_subheading" + i) + "</small>") + "n"+ i,
                            "http://shop.example" + jsonObject.optString("slider_image" + i));
                } else {
                    sliderImages.put(Html.fromHtml("<big>" + jsonObject.optString("slider_heading" + i)+ "</big>") + "\n" +
                                    Html.fromHtml("<small>" + jsonObject.optString("slider_subheading" + i) + "</small>") + "n"+ i,
                            jsonObject.optString("slider_image" + i));
                }
            }

            slider.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new DescriptionAnimation());
            slider.setDuration(5000);
            slider.setVisibility(View.VISIBLE);
            // Clears slides from an earlier call, because this method runs again after each
            // template or featured response.
            slider.removeAllSliders();
            // Slides appear in HashMap iteration order, which need not follow the slot numbers.
            for (String name : sliderImages.keySet()) {
                DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                // the key ends in "n" plus the slide number; strip it for the description
                textSliderView
                        .description(name.substring(0, name.lastIndexOf("n")))
                        .image(sliderImages.get(name))
                        .empty(R.drawable.placeholder)
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                ;
                //add your extra information
                textSliderView.bundle(new Bundle());
                // The full key, suffix included, travels with the slide in its bundle under
                // "extra".
                textSliderView.getBundle()
                        .putString("extra", name);
                slider.addSlider(textSliderView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a JSONException, so the list always gets a new adapter over the
            // shared categoryList, replacing any earlier one on each call.
            adapter = new CatListRecyclerViewAdapter(categoryList,sliderImages,getActivity());
            recyclerView.setAdapter(adapter);
        }
    }

 /**
  * Calls onScrolledToEnd on every scroll event while the list cannot move further down, not just
  * once per arrival at the bottom. Callers must therefore guard against repeated requests, as the
  * progress bar check in addScrollListener does.
  */
 public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private LinearLayoutManager layoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onScrolledToEnd();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // canScrollVertically(1) is false once the bottom of the last item is in view, and also
        // when the content is shorter than the view.
        if (!recyclerView.canScrollVertically(1)) onScrolledToEnd();
    }
}
}
