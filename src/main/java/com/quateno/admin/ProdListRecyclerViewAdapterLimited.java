package com.quateno.admin;

import android.content.Context;

import com.quateno.admin.DataBase.ProductDetail;

import java.util.ArrayList;

/**
 * The home rows' horizontal product strips: the same cells and taps as
 * ProdListRecyclerViewAdapter, each of a fixed width.
 */
public class ProdListRecyclerViewAdapterLimited extends ProdListRecyclerViewAdapter {

    public ProdListRecyclerViewAdapterLimited(ArrayList<ProductDetail> products, Context context) {
        super(products, context);
        layout = R.layout.product_item_limited;
    }
}
