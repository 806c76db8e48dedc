/*
 * Feeds a list or grid of product summaries to an Android adapter view, followed by one extra
 * "loading" row while more results are expected. getView picks a row view from the grid flag and
 * the optional layout mode, reuses the recycled view only when its kind matches, and fires the
 * load-more callback as the last products are drawn. The setters for the loading row and the
 * display mode call notifyDataSetChanged, so the view asks again for the count, the types and the
 * rows.
 */
package com.calvafen.mobile.consumer.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Preconditions;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.views.ProductSummaryGridView;
import com.calvafen.mobile.consumer.views.ProductSummaryListView;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {


    // The list of products that we hold
    private final List<Product2> products;
    private final LayoutInflater inflater;
    private Context context;

    /**
     * Run from getView when one of the last two products is bound; null turns paging off.
     */
    private Runnable loadMoreCallback = null;
    /**
     * True once no more pages are expected: it removes the loading row from getCount and stops
     * load-more calls.
     */
    private boolean loadingHidden = false;
    private boolean gridMode = false;
    /**
     * Value 1 selects compact grid cells when the remote config allows them; null means the
     * default layout.
     */
    private Integer layoutMode = null;

    /**
     * The caller's list is kept by reference, not copied, so items added to it show up after the
     * next notifyDataSetChanged.
     */
    public ProductListAdapter(LayoutInflater inflater, List<Product2> products, Context context) {
        Preconditions.checkNotNull(inflater);
        Preconditions.checkNotNull(products);
        this.inflater = inflater;
        this.products = products;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the framework recycle product rows and the loading row separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a product row; type 1 is the loading row that follows the last product.
        return position < products.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) { // result
            // Fires once the row is among the last two products: with 20 products, positions 18
            // and 19 trigger it (20 - 18 = 2 < 3) and position 17 does not. It can run again on
            // each such bind.
            if ((products.size() - position < 3) && (loadMoreCallback != null) && (!loadingHidden)) {
                loadMoreCallback.run();
            }
            if (gridMode) {
                // The null check comes before layoutMode is unboxed, so a null mode reads as
                // non-compact.
                boolean compactMode = MobileConfigManager.getInstance().getConfig().isCompactGridEnabled() && layoutMode != null && layoutMode == 1;
                // By precedence the && binds only to the grid test: a new grid view is made when
                // there is no view, when it is a list view, or when it is a grid view whose
                // compact flag differs.
                if (convertView == null || (convertView instanceof ProductSummaryListView)
                        || (convertView instanceof ProductSummaryGridView)
                        && (((ProductSummaryGridView) convertView).isCompactMode() != compactMode)) {
                    convertView = new ProductSummaryGridView(context);
                }
                ((ProductSummaryGridView) convertView).bindProduct(products.get(position), compactMode);
                ((ProductSummaryGridView) convertView).setTags(position);
            } else {
                // A recycled grid view cannot show a list row, so it is replaced.
                if (convertView == null || (convertView instanceof ProductSummaryGridView)) {
                    convertView = new ProductSummaryListView(context);
                }
                ((ProductSummaryListView) convertView).setProduct(products.get(position));
                ((ProductSummaryListView) convertView).setTags(position);
            }
        } else { // "loading" message
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_product_suggest_loading, null);
                // Gives the loading row a fixed tag for tests to find it.
                convertView.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LOADING");
            }
            // Visibility follows the current flag each time, because a recycled loading row may
            // have been hidden before.
            convertView.setVisibility(loadingHidden ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // One extra row for the loading item unless it is hidden.
        return products.size() + (loadingHidden ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        return position < products.size() ? products.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Only products count, so an adapter showing just the loading row still reports empty.
        return products.isEmpty();
    }


    public void setLoadingHidden(boolean loadingHidden) {
        this.loadingHidden = loadingHidden;
        notifyDataSetChanged();
    }

    public void setLoadMoreCallback(Runnable loadMoreCallback) {
        this.loadMoreCallback = loadMoreCallback;
    }

    public void setGridMode(boolean gridMode) {
        // Clears layoutMode to null, which turns compact grid cells off.
        setDisplayMode(gridMode, null);
    }

    public void setDisplayMode(boolean gridMode, Integer layoutMode) {
        this.gridMode = gridMode;
        this.layoutMode = layoutMode;
        notifyDataSetChanged();
    }

}
