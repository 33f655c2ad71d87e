package com.quateno.admin;

import android.content.Context;

import com.quateno.admin.DataBase.ProductDetail;

import java.util.ArrayList;

/**
 * The search and wish list grids: the same cells and taps as ProdListRecyclerViewAdapter, showing
 * the caller's list as it grows with each notifyDataSetChanged.
 */
public class SearchListRecyclerViewAdapter extends ProdListRecyclerViewAdapter {

    public SearchListRecyclerViewAdapter(ArrayList<ProductDetail> products, Context context) {
        super(products, context);
    }
}
