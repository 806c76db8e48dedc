/*
 * Feeds a list view with media images in one of two layouts chosen by the row type: collage rows
 * showing three consecutive media items each, or one item per row. Past the last media row it adds
 * one footer row with a progress layout while the adapter is not marked loading. When a bound row
 * comes near the end of the data, it runs the load-more callback once and drops it, so a further
 * trigger needs a new callback through setLoadMoreCallback. Image taps report the media index, not
 * the row position, to the click listener.
 */
package com.calvafen.mobile.consumer.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.common.base.Preconditions;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.styling.ViewStyler;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.InstagramRowType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;

import java.util.List;

public class InstagramAdapter extends BaseAdapter {
    private final List<Media> media;
    private final LayoutInflater inflater;
    private final InstagramRowType rowType;
    private final ViewStyler rowStyler;
    /**
     * When true, getCount drops the footer row and no load-more callback runs; set through
     * setLoading, which also refreshes the list.
     */
    private boolean loading;
    /**
     * One-shot: getView clears it right after running it.
     */
    private Runnable loadMoreCallback = null;
    /**
     * Receives the media index of a tapped image, not the list position.
     */
    private final Response.Listener<Integer> clickListener;

    public InstagramAdapter(final Activity activity, final List<Media> media, final ViewStyler rowStyler, final InstagramRowType rowType, final Response.Listener<Integer> clickListener) {
        loading = false;
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(media);
        Preconditions.checkNotNull(rowStyler);

        this.inflater = activity.getLayoutInflater();
        this.media = media;
        this.rowStyler = rowStyler;
        this.rowType = rowType;
        this.clickListener = clickListener;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a media row and type 1 is the trailing footer row; rowType is final, so one
        // adapter never mixes collage and single layouts under type 0.
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Collage rows hold three media items each
        int itemCount = (rowType == InstagramRowType.collage) ? media.size() / 3 : media.size();
        // Example: 10 media in collage mode give 10 / 3 = 3 full rows, so positions 0 to 2 are
        // type 0 and position 3 is the footer; the leftover tenth item gets no row.
        return (position < itemCount) ? 0 : 1;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        View resultView = view;

        int type = this.getItemViewType(position);
        if (type == 0) {
            // Check for invoking loading of more results
            if (rowType == InstagramRowType.collage) {
                // The collage trigger counts the items left from the row's first index: with 30
                // items, row 7 leaves 30 - 21 = 9, under 10, so loading starts about three rows
                // before the end.
                if (media.size() - (position * 3) < 10 && loadMoreCallback != null && !loading) {
                    loadMoreCallback.run();
                    loadMoreCallback = null;
                }
            }
            else if (media.size() - position < 3 && loadMoreCallback != null && !loading) {
                // Single-item trigger: with 20 items, positions 18 and 19 leave 2 and 1, under 3,
                // so the first of them to be bound starts loading.
                loadMoreCallback.run();
                loadMoreCallback = null;
            }

            // Style the row
            if (rowType == InstagramRowType.collage && media.size() > position * 3 + 2) {
                // Inflate the view if needed
                if (resultView == null) {
                    // A type-0 collage position is below size / 3, so indexes position * 3 through
                    // position * 3 + 2 all exist and this branch is taken for every collage row. A
                    // new view is styled once and keeps its holder under the collage tag key.
                    resultView = inflater.inflate(R.layout.list_item_instagram_collage, parent, false);
                    rowStyler.styleViews((ViewGroup) resultView);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.image1 = (NetworkImageView)resultView.findViewById(R.id.image_1);
                    viewHolder.image2 = (NetworkImageView)resultView.findViewById(R.id.image_2);
                    viewHolder.image3 = (NetworkImageView)resultView.findViewById(R.id.image_3);
                    resultView.setTag(R.id.view_holder_tag_id_2, viewHolder);
                }

                // Populate the view holder
                ViewHolder viewHolder = (ViewHolder)resultView.getTag(R.id.view_holder_tag_id_2);
                // A recycled view that lacks the collage holder tag gets a holder built for this
                // call only; it is not stored back on the view.
                if (viewHolder == null) {
                    viewHolder = new ViewHolder();
                    viewHolder.image1 = (NetworkImageView)resultView.findViewById(R.id.image_1);
                    viewHolder.image2 = (NetworkImageView)resultView.findViewById(R.id.image_2);
                    viewHolder.image3 = (NetworkImageView)resultView.findViewById(R.id.image_3);
                }

                // Get the model items
                Media item1 = media.get(position * 3);
                viewHolder.image1.setImageUrl(item1.getImageLink(), ApiClient.getImageLoader());

                if (position * 3 + 2 < media.size()) {
                    Media item2 = media.get(position * 3 + 1);
                    Media item3 = media.get(position * 3 + 2);
                    viewHolder.image2.setImageUrl(item2.getImageLink(), ApiClient.getImageLoader());
                    viewHolder.image3.setImageUrl(item3.getImageLink(), ApiClient.getImageLoader());
                }

                // Load the page on click
                viewHolder.image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row 4 maps to media indexes 12, 13 and 14; listeners are replaced on
                        // every bind, so a recycled view reports its current row.
                        clickListener.onResponse(position * 3);
                    }
                });
                viewHolder.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onResponse(position * 3 + 1);
                    }
                });
                viewHolder.image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onResponse(position * 3 + 2);
                    }
                });
            }
            else if (rowType != InstagramRowType.collage) {
                // Single mode maps the list position straight to the media index.
                Media item = media.get(position);

                if (resultView == null) {
                    resultView = inflater.inflate(R.layout.list_item_instagram_grid, parent, false);
                    rowStyler.styleViews((ViewGroup) resultView);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.image1 = (NetworkImageView)resultView.findViewById(R.id.image);
                    // Stored under a different tag key from the collage holder.
                    resultView.setTag(R.id.view_holder_tag_id, viewHolder);
                }

                ViewHolder viewHolder = (ViewHolder)resultView.getTag(R.id.view_holder_tag_id);
                viewHolder.image1.setImageUrl(item.getImageLink(), ApiClient.getImageLoader());

                // The whole row is the click target here, while collage mode gives each image its
                // own listener.
                resultView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onResponse(position);
                    }
                });
            }
        } else {
            // Try to go ahead and show a nice progress bar
            if (resultView == null) {
                // Inflated with no parent, so the inflater does not apply layout params from the
                // layout's root element.
                resultView = inflater.inflate(R.layout.list_item_product_suggest_loading, null);
                resultView.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LOADING");
            }
            // Since getCount leaves the footer out while loading, this row is normally shown only
            // when loading is false.
            resultView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }

        return resultView;
    }

    @Override
    public int getCount() {
        if (rowType == InstagramRowType.collage) {
            int numRows = media.size() / 3;
            // Example: 10 items give 3 + 1 = 4 rows when not loading, and 3 while loading.
            return numRows + (loading ? 0 : 1);
        }
        else {
            return media.size() + (loading ? 0 : 1);
        }
    }

    @Override
    public Object getItem(final int position) {
        // Indexes media directly by position; a position at or past its size gives null.
        return (position < media.size()) ? media.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Follows the media list alone, so it is true even while getCount reports the footer row.
        return media.isEmpty();
    }

    public void setLoading(final boolean loading) {
        // notifyDataSetChanged makes the list re-query getCount, adding or removing the footer
        // row.
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void setLoadMoreCallback(final Runnable loadMoreCallback) {
        // Arms the next load; getView runs it at most once before clearing it.
        this.loadMoreCallback = loadMoreCallback;
    }

    /**
     * View holder
     */
    private static class ViewHolder{
        /**
         * Only image1 is set for single-item rows; all three are set for collage rows.
         */
        public NetworkImageView image1;
        public NetworkImageView image2;
        public NetworkImageView image3;
    }
}
