package com.quateno.admin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * A top category's sub categories, each with its product strip. A category without sub
 * categories (or "featured") leaves this screen and opens its own products instead.
 */
public class SubCategories extends Fragment implements Callbacks {

    /**
     * Read by MainActivity.onBackPressed: the title to show again, and whether the screen being
     * left is a Category opened over this one.
     */
    public static String parent_cat_name = "";
    public static boolean frag_subcat_visible = false;

    private String catId, name;
    private String url;
    private RecyclerView subCatList;
    private ProgressBar progressBar;
    private ArrayList<CategoryWithProducts> subCategories;
    private FragmentManager manager;

    /**
     * MainActivity.onClickViewAll pushes a back stack entry named "Category"; while this screen is
     * shown, that means a category was opened over it.
     */
    private final FragmentManager.OnBackStackChangedListener categoryOpened = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            int count = manager.getBackStackEntryCount();
            if (count > 0 && "Category".equals(manager.getBackStackEntryAt(count - 1).getName())) {
                frag_subcat_visible = true;
            }
        }
    };

    public static SubCategories newInstance(String catId, String name) {
        SubCategories fragment = new SubCategories();
        Bundle args = new Bundle();
        args.putString("CatId", catId);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catId = getArguments().getString("CatId");
        name = getArguments().getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_categories, container, false);
        subCatList = (RecyclerView) view.findViewById(R.id.subCatList);
        subCatList.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = (ProgressBar) view.findViewById(R.id.subCatProgress);

        frag_subcat_visible = false;
        manager = getFragmentManager();
        manager.addOnBackStackChangedListener(categoryOpened);

        if (catId.equalsIgnoreCase("featured")) {
            leave();
            return view;
        }
        // MainActivity passes no name; the stored category has it.
        if (name == null || name.isEmpty()) {
            name = new DatabaseHandler(getActivity()).getCatNameFromId(catId);
        }
        parent_cat_name = name;
        getActivity().setTitle(name);

        url = "http://demoshop.example/demoshop/api/v2/category/?format=json&id=" + catId + "&subcategories=1&prod_limit=4&attrs=1";
        new GetRequest(this, url, getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        manager.removeOnBackStackChangedListener(categoryOpened);
    }

    /**
     * Opens the category's own products in place of this screen.
     */
    private void leave() {
        manager.removeOnBackStackChangedListener(categoryOpened);
        frag_subcat_visible = false;
        ((MainActivity) getActivity()).removeSubCatFragment();
        ((MainActivity) getActivity()).onClickViewAll(catId);
    }

    @Override
    public void preexecute(String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        if (response.getStatusLine().getStatusCode() == 200) {
            subCategories = Parser.parse_sub_categories(response, getActivity());
        }
    }

    @Override
    public void postexecute(String url, int status) {
        // The user may have left this screen while the request ran.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (subCategories == null || subCategories.isEmpty()) {
            leave();
        } else {
            subCatList.setAdapter(new CatListRVAdapterWithoutHeader(subCategories, new HashMap<String, String>(), getActivity()));
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return null;
    }
}
