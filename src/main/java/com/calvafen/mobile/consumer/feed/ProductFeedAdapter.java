/*
 * Feeds a list view with one product feed view per media item, followed by a footer row with a
 * progress layout while the adapter is not marked loading. Each item view is built with the
 * application's product search facade and bound to its media item along with the activity, its
 * inflater and the analytics tracker. Binding a row among the last three items runs the load-more
 * callback while not loading.
 */
package com.calvafen.mobile.consumer.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Preconditions;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.views.InstagramProductFeedView;

import java.util.List;

public class ProductFeedAdapter extends BaseAdapter {
    private final List<Media> media;
    private final LayoutInflater inflater;
    /**
     * While true, getCount drops the footer and the load-more callback is held back.
     */
    private boolean loading;
    /**
     * Kept after it runs, so only the loading flag stops it from running again on the next row
     * near the end.
     */
    private Runnable loadMoreCallback = null;
    private Activity activity;
    private QueuedTracker tracker;

    public ProductFeedAdapter(final Activity activity, QueuedTracker tracker, final List<Media> media) {
        loading = false;
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(media);

        this.inflater = activity.getLayoutInflater();
        this.media = media;
        this.activity = activity;
        this.tracker = tracker;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Positions 0 to size - 1 are items (type 0); position size is the footer (type 1).
        return (position < media.size()) ? 0 : 1;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        View resultView;

        int type = this.getItemViewType(position);
        if (type == 0) {
            // Check for invoking loading of more results
            if (media.size() - position < 3 && loadMoreCallback != null && !loading) {
                loadMoreCallback.run();
            }

            // Inflate the view if needed
            if(view == null){
                // The cast requires the application context to be the CalvaFenApplication
                // subclass.
                resultView = new InstagramProductFeedView(activity, ((CalvaFenApplication) activity.getApplicationContext()).getProductSearchFacade());
            }
            else{
                resultView = view;
            }

            ((InstagramProductFeedView)resultView).bind(media.get(position), activity, activity.getLayoutInflater(), tracker);


        } else {
            // Try to go ahead and show a nice progress bar
            if (view == null) {
                resultView = inflater.inflate(R.layout.list_item_product_suggest_loading, null);
                resultView.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LOADING");
            }
            else{
                resultView = view;
            }
            // The footer shows only when not loading, matching getCount.
            resultView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }

        return resultView;
    }

    @Override
    public int getCount() {
        // Example: 15 items give 16 rows when not loading, and 15 while loading.
        return media.size() + (loading ? 0 : 1);
    }

    @Override
    public Object getItem(final int position) {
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
        return media.isEmpty();
    }

    public void setLoading(final boolean loading) {
        this.loading = loading;
        // Refreshes the list so the footer row appears or disappears.
        notifyDataSetChanged();
    }

    public void setLoadMoreCallback(final Runnable loadMoreCallback) {
        this.loadMoreCallback = loadMoreCallback;
    }
}
