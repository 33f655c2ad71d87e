/*
 * Binds each category of a list to one row of the fragment_item layout, in one of three forms
 * chosen by the category's data. A category with id "-2" shows a static image from a resource id,
 * one with products shows its name and a horizontal list of those products, and any other category
 * shows its image loaded through Utils. Taps on the name, view-all or image report the category id
 * to the context, which must implement Interfaces.viewCategory. The slider and page-change
 * callbacks do nothing.
 */
package com.quateno.admin;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;
import java.util.HashMap;

public class CatListRVAdapterWithoutHeader extends RecyclerView.Adapter<CatListRVAdapterWithoutHeader.ViewHolder> implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    private final ArrayList<CategoryWithProducts> categories;
    private final Context context;
    private HashMap<String, String> labels;

    public CatListRVAdapterWithoutHeader(ArrayList<CategoryWithProducts> categories, HashMap<String, String> labels, Context context) {
        this.categories = categories;
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is only reused for
        // the same position and never keeps another row's visibility changes.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout; onBindViewHolder hides or fills parts of it per
        // category.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view, 1);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // For this id, the image field holds a drawable resource id as decimal text. The row gets
        // no click handler.
        if (categories.get(position).get_cId().equalsIgnoreCase("-2")) {
            holder.catContainer.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.staticImage.setBackgroundResource(Integer.parseInt(categories.get(position).get_cImage()));
        } else if (categories.get(position).get_cListProd() != null && categories.get(position).get_cListProd().size() > 0) {

            holder.nameView.setText(categories.get(position).get_cName());
            // Each bind creates a new horizontal layout manager and a new adapter for the
            // category's products.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.itemsView.setLayoutManager(llm);
            holder.itemsView.setAdapter(new ProdListRecyclerViewAdapterLimited(categories.get(position).get_cListProd(), context));
            holder.viewAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("category id", categories.get(position).get_cId());
                    ((Interfaces.viewCategory) context).onClickViewAll(categories.get(position).get_cId());
                }
            });
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Interfaces.viewCategory) context).onClickViewAll(categories.get(position).get_cId());
                }
            });
        } else {
            // A category without products is shown as a tappable image, and its click opens that
            // category.
            holder.catContainer.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);
            Utils.setImageWithCheck(context, categories.get(position).get_cImage(), holder.staticImage);
            holder.staticImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("category id", categories.get(position).get_cId());
                    ((Interfaces.viewCategory) context).onClickViewAll(categories.get(position).get_cId());
                }
            });
            holder.nameView.setText(categories.get(position).get_cName());
            holder.viewAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("category id", categories.get(position).get_cId());
                    ((Interfaces.viewCategory) context).onClickViewAll(categories.get(position).get_cId());
                }
            });
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Interfaces.viewCategory) context).onClickViewAll(categories.get(position).get_cId());
                }
            });
        }

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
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
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        private TextView nameView;
        private RecyclerView itemsView;
        private TextView viewAllView;
        private ImageView staticImage;
        LinearLayout catContainer;
        LinearLayout imageContainer;

        public ViewHolder(View view, int type) {
            super(view);
            mView = view;

            nameView = view.findViewById(R.id.catName);
            itemsView = view.findViewById(R.id.catItems);
            viewAllView = view.findViewById(R.id.viewAll);
            catContainer = view.findViewById(R.id.cat_container);
            imageContainer = view.findViewById(R.id.image_container);
            staticImage = view.findViewById(R.id.image_static);
        }
    }
}
