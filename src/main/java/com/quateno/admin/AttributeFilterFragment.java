/*
 * Builds a two-pane filter screen for one category: the left pane lists the category's attribute
 * keys plus a final Price entry, and the right pane shows either the chosen key's values or a
 * price range slider. Tapping a value toggles an entry in the static filterModels list, which
 * getInstance sets and which clear empties. Apply merges those entries per attribute, tests each
 * product of the category against them through DatabaseHandler, drops duplicate ids, and hands the
 * ids and filters to the host activity. Price changes are sent to the host on each slider or
 * checkbox change, and the range is also kept in MainActivity.currentMin and currentMax.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.attributemodel.AttributeFilterModel;
import com.quateno.admin.attributemodel.AttributeGroup;
import com.quateno.admin.attributemodel.AttributeKey;
import com.quateno.admin.attributemodel.AttributeValue;
import com.quateno.admin.util.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The host activity must implement ApplyFilterInterface, since the apply, clear and price
 * callbacks all cast getActivity() to it.
 */
public class AttributeFilterFragment extends Fragment {

    /**
     * Last range picked on the slider; updateRange sets it and passes it to applyPriceFilter.
     */
    private float filterMaxPrice = 0.0f, filterMinPrice = 0.0f;
    /**
     * Toggled by the exclude checkbox and kept across visits to the Price pane, since
     * setupPriceView restores the checkbox from it.
     */
    private boolean excludePrice = false;

    private LinearLayout leftSection, rightSection;
    private TextView applyButton, clearButton;
    private String categoryId;

    /**
     * Label currently highlighted in the left pane, either a key or Price. It is used to grey out
     * the previous selection and to skip reloading when the same key is tapped again.
     */
    private TextView selectedView;
    private DatabaseHandler dbHandler;
    /**
     * Static, so every instance shares it. getInstance stores the caller's list itself, not a
     * copy, so toggling values here adds to and removes from that same list. getInstance must set
     * it before the view is built, because the click handlers read it.
     */
    private static ArrayList<AttributeFilterModel> filterModels;
    /**
     * Scratch flag used only by combineFilters; it is set again on each pass of that method's
     * inner loop.
     */
    private boolean needsAdd = false;

    /**
     * Full price bounds from the arguments: they span the slider, and clear restores the range to
     * them.
     */
    private float initialMaxPrice = 0.0f, initialMinPrice = 0.0f;
    /**
     * Product ids handed to the host by both apply and clear.
     */
    ArrayList<String> productIds = new ArrayList<>();

    public AttributeFilterFragment() {
    }

    /**
     * Create instances here rather than with the constructor, so both the arguments and the static
     * filter list are set. min and max become both the fixed bounds and the starting filter range.
     */
    public static AttributeFilterFragment getInstance(String cat_id, ArrayList<AttributeFilterModel> importedModels, float min, float max) {
        AttributeFilterFragment fragment = new AttributeFilterFragment();
        Bundle args = new Bundle();
        args.putString("cat_id", cat_id);
        args.putFloat("filterMinPrice", min);
        args.putFloat("filterMaxPrice", max);

        fragment.setArguments(args);
        filterModels = importedModels;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bounds are copied twice: the filter fields follow the slider, while the initial ones
        // stay fixed for the slider span and for clear.
        if (getArguments() != null) {
            categoryId = getArguments().getString("cat_id");
            filterMinPrice = getArguments().getFloat("filterMinPrice");
            filterMaxPrice = getArguments().getFloat("filterMaxPrice");
            initialMinPrice = filterMinPrice;
            initialMaxPrice = filterMaxPrice;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_attribute_filter, container, false);
        leftSection = v.findViewById(R.id.left_section);
        rightSection = v.findViewById(R.id.right_section);
        applyButton = v.findViewById(R.id.apply);
        clearButton = v.findViewById(R.id.clear);
        dbHandler = new DatabaseHandler(getActivity());

        // Collects every attribute key of every attribute group of the category, in group order;
        // these become the left-pane entries.
        ArrayList<AttributeGroup> group = dbHandler.getProductAttributeGroupForCategory(categoryId);
        ArrayList<AttributeKey> keys = new ArrayList<>();

        for (int i = 0; i < group.size(); i++) {
            keys.addAll(dbHandler.getProductAttributeKeyForGroupId(group.get(i).getGroup_id()));
        }

        // With no keys, a message is added to the right pane. populateKeys then selects Price,
        // which empties the right pane before showing the price controls.
        if (keys.size() <= 0) {
            TextView textView = new TextView(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setGravity(Gravity.CENTER);
            textView.setText("No filters");
            textView.setPadding(0, 20, 0, 0);
            rightSection.setGravity(Gravity.CENTER);
            rightSection.addView(textView);
        }

        populateKeys(keys);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Enduser", "Applying filter");
                // With no attribute filter chosen, the screen just closes, because the price
                // filter has already been sent on each change.
                if (filterModels.size() > 0) {
                    // Values chosen under the same key are merged into one entry, so keys are
                    // ANDed and values within a key are ORed. For example, (size,"S"), (size,"M")
                    // and (color,"Red") give (size,"S\nS\nM") and (color,"Red"). A product with
                    // size "M" and color "Red" then matches.
                    ArrayList<AttributeFilterModel> combinedFilters = combineFilters(filterModels);
                    // Every product of the category is loaded, and each one costs one database
                    // lookup of its attribute values in matchesFilters.
                    ArrayList<ProductDetail> listProd = dbHandler.getAllProducts(categoryId);
                    productIds.clear();

                    if (filterModels.size() > 0) {
                        for (int k = 0; k < listProd.size(); k++) {
                            if (matchesFilters(combinedFilters, listProd.get(k).getProd_id())) {
                                productIds.add(listProd.get(k).getProd_id());
                            }
                        }
                    } else {
                        for (int k = 0; k < listProd.size(); k++) {
                            productIds.add(listProd.get(k).getProd_id());
                        }
                    }

                    // Duplicates are removed here. The resulting order follows the HashSet, not
                    // the product order.
                    collectUniqueProductIds();
                    Log.e("Prod list", productIds.toString());

                    ((ApplyFilterInterface) getActivity()).applyFilter(productIds, filterModels);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure you want to clear all filters?");
                builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empties the shared list in place, so the list passed to getInstance is
                        // emptied too.
                        filterModels.clear();

                        // Adds every product id of the category, since no attribute filter is
                        // left.
                        ArrayList<ProductDetail> listProd = dbHandler.getAllProducts(categoryId);
                        for (int x = 0; x < listProd.size(); x++) {
                            productIds.add(listProd.get(x).getProd_id());
                        }

                        // Resets the shared range so the slider next opens at the full bounds. The
                        // host then gets the reset price range first and the empty filter list
                        // second.
                        MainActivity.currentMin = initialMinPrice;
                        MainActivity.currentMax = initialMaxPrice;

                        ((ApplyFilterInterface) getActivity()).applyPriceFilter(0, excludePrice, initialMinPrice, initialMaxPrice);
                        ((ApplyFilterInterface) getActivity()).applyFilter(productIds, filterModels);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        return v;
    }

    /**
     * A product matches only when every filter matches. For each filter, the product must have
     * that attribute, and its value must be one of the filter's (possibly merged) values. An empty
     * filter list matches every product.
     */
    private boolean matchesFilters(ArrayList<AttributeFilterModel> filterList, String productId) {
        // match starts true, so for an empty list the loop never runs and the product passes.
        boolean match = true;
        ArrayList<AttributeFilterModel> attrValuesForProduct = dbHandler.getAttrValuesForProd(productId);

        for (int i = 0; i < filterList.size(); i++) {
            String attr_id = filterList.get(i).getAttr_id();
            String attr_value = filterList.get(i).getAttr_value();
            String attrValForProduct = findAttrValue(attrValuesForProduct, attr_id);
            // The product's value must equal one of the merged values exactly, case included. For
            // example, "S\nM" splits to [S, M], so "M" passes, while "m" or a missing attribute
            // fails and ends the loop.
            if (attrValForProduct != null && Arrays.asList(attr_value.split("\n")).contains(attrValForProduct)) {
                match = true;
            } else {
                match = false;
                break;
            }
        }
        return match;
    }

    /**
     * Returns the value of the first entry whose attribute id equals attr_id ignoring case, or
     * null when the product has no such attribute.
     */
    private String findAttrValue(ArrayList<AttributeFilterModel> filterList, String attr_id) {
        String value = null;
        for (int j = 0; j < filterList.size(); j++) {
            if (filterList.get(j).getAttr_id().equalsIgnoreCase(attr_id)) {
                value = filterList.get(j).getAttr_value();
                break;
            }
        }
        return value;
    }

    /**
     * Adds one left-pane label per key, then a Price label last. Tapping a different key
     * highlights it, greys the old one and reloads the right pane with that key's values from the
     * database; tapping the already selected key does nothing.
     */
    private void populateKeys(final ArrayList<AttributeKey> keys) {

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < keys.size(); i++) {
            View simpleTextItemLeft = inflater.inflate(R.layout.simple_text_item_left, null, false);
            final TextView keyView = (TextView) simpleTextItemLeft.findViewById(R.id.simple_tv);
            keyView.setText(keys.get(i).getName());
            final AttributeKey key = keys.get(i);

            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedView == null || selectedView != keyView) {
                        if (selectedView != null) {
                            selectedView.setBackgroundColor(Color.LTGRAY);
                        }

                        v.setBackgroundColor(Color.WHITE);
                        selectedView = keyView;

                        ArrayList<AttributeValue> values = dbHandler.getProductAttributeValues(key.getAttribute_key_id());
                        rightSection.removeAllViews();

                        // A key named "color", in any letter case, shows colour swatches next to
                        // its values.
                        if (keyView.getText().toString().equalsIgnoreCase("color")) {
                            populateValues(values, true);
                        } else {
                            populateValues(values, false);
                        }
                    }
                }
            });

            // The first key is selected at once so the right pane starts with its values; this
            // click runs before the label is added to the left pane.
            if (i == 0) {
                keyView.performClick();
                selectedView = keyView;
            }
            leftSection.addView(simpleTextItemLeft);
        }

        View simpleTextItemLeft = inflater.inflate(R.layout.simple_text_item_left, null, false);
        final TextView priceView = (TextView) simpleTextItemLeft.findViewById(R.id.simple_tv);
        priceView.setText("Price");

        // Unlike the key labels, Price reloads the right pane even when it is already selected.
        priceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedView != null) {
                    selectedView.setBackgroundColor(Color.LTGRAY);
                }

                v.setBackgroundColor(Color.WHITE);
                selectedView = priceView;
                rightSection.removeAllViews();
                View filterPrice = inflater.inflate(R.layout.filter, null, false);
                setupPriceView(filterPrice);
            }
        });

        leftSection.addView(simpleTextItemLeft);

        // With no keys, Price is selected so the right pane shows the price controls.
        if (keys.size() <= 0) {
            priceView.performClick();
        }
    }

    /**
     * Fills the right pane with the exclude checkbox and a range slider spanning the initial
     * bounds. The slider starts at MainActivity.currentMin and currentMax, so a range picked
     * earlier is still shown when the pane or the screen is opened again.
     */
    private void setupPriceView(View filterPrice) {

        final TextView maxPriceView = filterPrice.findViewById(R.id.maxPrice);
        final TextView minPriceView = filterPrice.findViewById(R.id.minPrice);
        CheckBox excludeCheck = (CheckBox) filterPrice.findViewById(R.id.exclude);

        // The checkbox is restored before its listener is attached, so restoring it neither flips
        // excludePrice nor calls the host.
        if (excludePrice) {
            excludeCheck.setChecked(true);
        }

        excludeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the stored flag on each change and sends it to the host at once with the
                // shared current range; sort is passed as 0.
                if (excludePrice) {
                    excludePrice = false;
                } else {
                    excludePrice = true;
                }
                ((ApplyFilterInterface) getActivity()).applyPriceFilter(0, excludePrice, MainActivity.currentMin, MainActivity.currentMax);
            }
        });


        RangeSeekBar rangeSeekbar = new RangeSeekBar<>(initialMinPrice, initialMaxPrice, getActivity());
        rangeSeekbar.setSelectedMinValue(MainActivity.currentMin);
        rangeSeekbar.setSelectedMaxValue(MainActivity.currentMax);
        minPriceView.setText(MainActivity.currentMin + "");
        maxPriceView.setText(MainActivity.currentMax + "");

        // When the bounds are equal there is no range to pick, so the slider and the max label are
        // hidden.
        if (initialMinPrice == initialMaxPrice) {
            rangeSeekbar.setVisibility(View.GONE);
            maxPriceView.setVisibility(View.GONE);
            minPriceView.setText("Price filtering not possible.");
        }

        rangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                updateRange(bar, (Float) minValue, (Float) maxValue);
            }

            // Shows each bound cut to one decimal place, so 12.345 becomes "12.3". If the cut
            // throws, the exception is printed and the range is still stored and sent below.
            public void updateRange(RangeSeekBar<?> bar, Float min, Float max) {
                try {
                    minPriceView.setText(("" + min).substring(0, ("" + min).indexOf(".") + 2));
                    maxPriceView.setText(("" + max).substring(0, ("" + max).indexOf(".") + 2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                filterMaxPrice = max;
                filterMinPrice = min;

                // Written to the shared fields so setupPriceView and later screens start from this
                // range.
                MainActivity.currentMin = min;
                MainActivity.currentMax = max;

                ((ApplyFilterInterface) getActivity()).applyPriceFilter(0, excludePrice, filterMinPrice, filterMaxPrice);

                Log.i("Tag", "User selected new range values: MIN=" + filterMinPrice + ", MAX=" + filterMaxPrice);
            }
        });

        LinearLayout rangeSeekbarContainer = (LinearLayout) filterPrice.findViewById(R.id.range);
        rangeSeekbarContainer.addView(rangeSeekbar);

        rightSection.addView(filterPrice);
    }


    /**
     * Lists the key's values in the right pane, showing a tick on each value already in
     * filterModels. Tapping a value toggles its filter: removeFilter takes it out if present,
     * otherwise it is appended.
     */
    private void populateValues(ArrayList<AttributeValue> values, boolean isColor) {
        if (values.size() <= 0) {
            TextView textView = new TextView(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setGravity(Gravity.CENTER);
            textView.setText("No filter available");
            textView.setPadding(0, 20, 0, 0);
            rightSection.setGravity(Gravity.CENTER);
            rightSection.addView(textView);
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < values.size(); i++) {

            View simpleTextItem = inflater.inflate(R.layout.simple_text_item, null, false);
            final TextView valueView = (TextView) simpleTextItem.findViewById(R.id.simple_tv);
            ImageView colorView = (ImageView) simpleTextItem.findViewById(R.id.imgColor);

            String val = values.get(i).getValue().trim();
            valueView.setText(val);

            // For color keys the value is split at its first '#': "Red#FF0000" gives the swatch
            // "#FF0000" and the label "Red".
            if (isColor && val.contains("#")) {
                colorView.setBackgroundColor(Color.parseColor(val.substring(val.indexOf("#"))));
                valueView.setText(val.substring(0, val.indexOf("#")));
            }
            final AttributeValue value = values.get(i);
            final ImageView selectorImage = (ImageView) simpleTextItem.findViewById(R.id.selectorImage);
            // The filter holds the untrimmed value from the database, while the label shows the
            // trimmed text.
            final AttributeFilterModel filter = new AttributeFilterModel(value.getAttribute_key_id(), value.getValue());

            if (containsFilter(filter)) {
                selectorImage.setVisibility(View.VISIBLE);
            }

            valueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!removeFilter(filter)) {
                        filterModels.add(filter);
                        selectorImage.setVisibility(View.VISIBLE);
                    } else {
                        selectorImage.setVisibility(View.INVISIBLE);
                    }
                }
            });

            rightSection.addView(simpleTextItem);
        }
    }

    /**
     * Removes only the first entry whose attribute id and value both equal the filter's, ignoring
     * case, and returns whether one was removed.
     */
    private boolean removeFilter(AttributeFilterModel filter) {
        boolean have = false;
        for (int i = 0; i < filterModels.size(); i++) {
            if (filter.getAttr_value().equalsIgnoreCase(filterModels.get(i).getAttr_value()) && filter.getAttr_id().equalsIgnoreCase(filterModels.get(i).getAttr_id())) {
                filterModels.remove(i);
                have = true;
                break;
            }
        }
        return have;
    }

    /**
     * Uses the same comparison as removeFilter, but leaves the list unchanged.
     */
    private boolean containsFilter(AttributeFilterModel filter) {
        boolean have = false;
        for (int i = 0; i < filterModels.size(); i++) {
            if (filter.getAttr_value().equalsIgnoreCase(filterModels.get(i).getAttr_value()) && filter.getAttr_id().equalsIgnoreCase(filterModels.get(i).getAttr_id())) {
                have = true;
                break;
            }
        }
        return have;
    }


    /**
     * Replaces the contents of productIds in place, so the host receives the same list object.
     */
    void collectUniqueProductIds() {
        Set<String> strings = new HashSet<>();
        strings.addAll(productIds);
        productIds.clear();
        productIds.addAll(strings);
    }

    // Merges filters sharing an attribute id by joining their values with newlines
    ArrayList<AttributeFilterModel> combineFilters(ArrayList<AttributeFilterModel> filterModels) {
        // The list must not be empty, because its first entry seeds the result; the apply handler
        // checks the size before calling.
        ArrayList<AttributeFilterModel> modelList = new ArrayList<>();
        modelList.add(0, filterModels.get(0));

        // Each entry is merged into the first result entry with the same attribute id (ignoring
        // case), or appended as a new entry if there is none. Merges replace result entries with
        // new models, so the input models stay unchanged.
        for (int i = 0; i < filterModels.size(); i++) {

            for (int j = 0; j < modelList.size(); j++) {
                if (modelList.get(j).getAttr_id().equalsIgnoreCase(filterModels.get(i).getAttr_id())) {
                    modelList.set(j, new AttributeFilterModel(modelList.get(j).getAttr_id(), modelList.get(j).getAttr_value() + "\n" + filterModels.get(i).getAttr_value()));
                    needsAdd = false;
                    break;
                } else {
                    needsAdd = true;
                }
            }
            if (needsAdd) {
                modelList.add(new AttributeFilterModel(filterModels.get(i).getAttr_id(), filterModels.get(i).getAttr_value()));
            }
        }
        return modelList;
    }

    /**
     * Implemented by the host activity; this fragment always passes 0 as sort.
     */
    public interface ApplyFilterInterface {
        void applyFilter(ArrayList<String> prodIds, ArrayList<AttributeFilterModel> filterModels);

        void applyPriceFilter(int sort, boolean isExcluded, float minValue, float maxValue);
    }
}
