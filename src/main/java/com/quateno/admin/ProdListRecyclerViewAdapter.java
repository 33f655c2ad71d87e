package com.quateno.admin;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Product cells: image, title, price, and the discounted price where there is one. A tap calls
 * viewProduct on the context. products is the caller's list, which Category goes on appending
 * pages to; the cells show shownProducts, rebuilt from it on every notifyDataSetChanged. The sort
 * order applies to every product. The price range and the attribute ids judge the products that
 * were in the list when they were set, so pages appended later still show.
 */
public class ProdListRecyclerViewAdapter extends RecyclerView.Adapter<ProdListRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<ProductDetail> products;
    private final ArrayList<ProductDetail> shownProducts = new ArrayList<>();
    private final Context context;
    protected int layout = R.layout.product_item;

    private int sortBy = -1;
    private boolean inverseCheck = false;
    private float min, max;
    private ArrayList<String> attributeIds = new ArrayList<>();
    // How many of the first products the price range and the attribute ids apply to.
    private int priceFiltered = 0, attributeFiltered = 0;

    public ProdListRecyclerViewAdapter(ArrayList<ProductDetail> products, Context context) {
        this.products = products;
        this.context = context;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                applyFilters();
            }
        });
        applyFilters();
    }

    /**
     * sortBy: -1 the shop's order, 0 title A-Z, 1 Z-A, 2 price low to high, 3 high to low. Keeps
     * the products whose price lies within min..max, or outside it when inverseCheck.
     */
    public void setFilter(int sortBy, boolean inverseCheck, float min, float max) {
        this.sortBy = sortBy;
        this.inverseCheck = inverseCheck;
        this.min = min;
        this.max = max;
        priceFiltered = products.size();
        notifyDataSetChanged();
    }

    /**
     * Keeps only the products with these ids.
     */
    public void setattributeFilter(ArrayList<String> ids) {
        attributeIds = ids;
        attributeFiltered = products.size();
        notifyDataSetChanged();
    }

    private void applyFilters() {
        shownProducts.clear();
        for (int i = 0; i < products.size(); i++) {
            ProductDetail product = products.get(i);
            if (i < attributeFiltered && !attributeIds.contains(product.getProd_id())) {
                continue;
            }
            float price = price(product);
            if (i < priceFiltered && (price >= min && price <= max) == inverseCheck) {
                continue;
            }
            shownProducts.add(product);
        }
        if (sortBy >= 0) {
            Collections.sort(shownProducts, new Comparator<ProductDetail>() {
                @Override
                public int compare(ProductDetail a, ProductDetail b) {
                    switch (sortBy) {
                        case 0:
                            return a.getTitle().compareToIgnoreCase(b.getTitle());
                        case 1:
                            return b.getTitle().compareToIgnoreCase(a.getTitle());
                        case 2:
                            return Float.compare(price(a), price(b));
                        default:
                            return Float.compare(price(b), price(a));
                    }
                }
            });
        }
    }

    /**
     * The price that Category's price range is computed from.
     */
    private static float price(ProductDetail product) {
        return Float.parseFloat(product.getPrice());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductDetail product = shownProducts.get(position);
        holder.title.setText(product.getTitle());
        holder.price.setText(product.getPrice());
        String discount = product.getDiscount();
        if (discount != null && !discount.isEmpty() && !discount.equalsIgnoreCase("null")
                && Float.parseFloat(discount) > 0) {
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discount.setText(discount);
            holder.discount.setVisibility(View.VISIBLE);
        } else {
            holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discount.setVisibility(View.GONE);
        }
        Utils.setImageWithCheck(context, product.getImages() == null ? null : product.getImages()[0], holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Interfaces.viewProduct) context).viewProduct(product.getProd_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownProducts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView title, price, discount;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.product_image);
            title = (TextView) view.findViewById(R.id.product_title);
            price = (TextView) view.findViewById(R.id.product_price);
            discount = (TextView) view.findViewById(R.id.product_discount);
        }
    }
}
