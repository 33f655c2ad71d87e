/*
 * Binds a list of CategoryWithProducts to rows of one layout. Each row is shown in one of three
 * ways: a static banner when the id is "-2", a featured image when the category is flagged
 * featured and has an image, or otherwise a titled horizontal list of its products. Rows that fit
 * none of these are hidden. Clicks on the image, the name or the view-all text pass the category
 * id to MainActivity.onClickparentCat. Because getItemViewType returns the position, every row has
 * a view type of its own, and the slider and page callbacks do nothing.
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

import java.util.ArrayList;
import java.util.HashMap;

public class CatListRecyclerViewAdapter extends RecyclerView.Adapter<CatListRecyclerViewAdapter.ViewHolder> implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {


    /**
     * Held by reference and not copied, so getItemCount and every bind read the caller's list
     * directly.
     */
    private final ArrayList<CategoryWithProducts> categories;
    /**
     * Must be a MainActivity, because the click handlers cast it to call onClickparentCat; any
     * other Context makes the click throw ClassCastException.
     */
    private final Context context;
    private HashMap<String, String> extras;

    public CatListRecyclerViewAdapter(
                                      ArrayList<CategoryWithProducts> items,
                                      HashMap<String, String> extras,
                                      Context context) {


        categories = items;
        this.context = context;
        this.extras = extras;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The switch has only a default branch. Every view type, which here is the position,
        // therefore inflates fragment_item_new and builds a ViewHolder with mode 1.
        switch (viewType) {

            default:
                // attachToRoot is false because RecyclerView attaches the row to the parent
                // itself.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_item_new, parent, false);
                return new ViewHolder(view, 1);

        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Id "-2" marks a static banner whose image field holds a drawable resource id
        if (categories.get(position).get_cId().equalsIgnoreCase("-2")) {

            holder.catContainer.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);
            // parseInt throws NumberFormatException if a banner's image field is not a whole
            // number, so banner entries must keep a resource id there.
            holder.staticImage.setBackgroundResource(Integer.parseInt(categories.get(position).get_cImage()));


        } else if (categories.get(position).get_cIsFeat() != null
                && categories.get(position).get_cIsFeat().equalsIgnoreCase("true")
                && categories.get(position).get_cImage() != null
                && !categories.get(position).get_cImage().equalsIgnoreCase("null")) {

            // Featured branch. It is reached only when get_cIsFeat is "true" in any letter case
            // and the image is neither null nor the literal text "null"; the image block replaces
            // the category block.
            holder.catContainer.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.nameView.setText(categories.get(position).get_cName());
            Utils.setImageWithCheck(context, categories.get(position).get_cImage(), holder.staticImage);

            // Each handler looks the category up again through the position captured when this row
            // was bound. That position stays matched because a holder is only reused for its own
            // view type.
            holder.staticImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("category id",categories.get(position).get_cId());

                    ((MainActivity) context).onClickparentCat(categories.get(position).get_cId());

                }
            });

            holder.viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("category id",categories.get(position).get_cId());
                    ((MainActivity) context).onClickparentCat(categories.get(position).get_cId());

                }
            });

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).onClickparentCat(categories.get(position).get_cId());
                }
            });

        } else if (categories.get(position).get_cListProd() != null && categories.get(position).get_cListProd().size() > 0) {
            // Only categories with at least one product reach this branch.
            holder.nameView.setText(categories.get(position).get_cName());
            // A new horizontal manager is made on each bind, since one layout manager can't serve
            // two RecyclerViews.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.itemsList.setLayoutManager(layoutManager);

            if (position != 1) {
                holder.itemsList.setAdapter(new ProdListRecyclerViewAdapterLimited(categories.get(position).get_cListProd(), context));
            }else {
                holder.itemsList.setAdapter(new ProdListRecyclerViewAdapter(categories.get(position).get_cListProd(), context));
            }
            holder.itemsList.setAdapter(new ProdListRecyclerViewAdapterLimited(categories.get(position).get_cListProd(), context));
            // View-all and the name both open the category through onClickparentCat, the same path
            // as the featured image.
            holder.viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("category id",categories.get(position).get_cId());
                    ((MainActivity) context).onClickparentCat(categories.get(position).get_cId());
                }
            });

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).onClickparentCat(categories.get(position).get_cId());
                }
            });

        } else {
            // Hides rows that fit no branch, for example a non-featured category whose product
            // list is null or empty. The row still counts in getItemCount.
            holder.itemView.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // Counts every entry, including banners and hidden rows.
        return categories.size();
    }


    /**
     * Slider and page-change callbacks are left empty, so the adapter reacts to none of them.
     */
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

    /**
     * Finds the views of fragment_item_new once per holder, so binds don't search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        private TextView nameView, viewAllButton;
        private RecyclerView itemsList;

        LinearLayout catContainer, imageContainer;
        private ImageView staticImage;

        public ViewHolder(View view, int mode) {
            super(view);

            mView = view;
            nameView = (TextView) view.findViewById(R.id.catName);
            itemsList = (RecyclerView) view.findViewById(R.id.catItems);
            viewAllButton = (TextView) view.findViewById(R.id.viewAll);

            catContainer = (LinearLayout) view.findViewById(R.id.cat_container);
            imageContainer = (LinearLayout) view.findViewById(R.id.image_container);
            staticImage = (ImageView) view.findViewById(R.id.image_static);
        }

    }

    /**
     * Returning the position gives each row a view type of its own. RecyclerView then reuses a
     * holder only for the same position, so a row hidden above is never handed to another
     * category. With n categories there are n view types.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
