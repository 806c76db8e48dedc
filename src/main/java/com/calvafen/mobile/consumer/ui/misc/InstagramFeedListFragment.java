/*
 * Shows a one-column feed of recent social media that loads more as needed. On attach it reads the
 * list, the next fetch offset and the scroll index from a shared media cache. Each page fetched by
 * loadMedia is appended and moves the offset forward. onPause writes the list, offset and first
 * visible position back, so a later instance resumes where this one stopped. A short-lived layout
 * listener restores the saved scroll position.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.feed.InstagramMediaCache;
import com.calvafen.mobile.consumer.feed.ProductFeedAdapter;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.RecentMediaResponse;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.LinkedList;
import java.util.List;

public class InstagramFeedListFragment extends AbstractBaseFragment {

    private static final AppLogger logger = new AppLogger(InstagramFeedListFragment.class);

    private GridView gridView;
    private List<Media> mediaList = new LinkedList<>();
    private int mediaOffset = 0;
    private int scrollPosition;

    private ProductFeedAdapter adapter;
    private String requestId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mediaList = InstagramMediaCache.getInstance().getMedia();
        scrollPosition = InstagramMediaCache.getInstance().getSelectedIndex();
        // mediaOffset is the start index sent with the next request.
        mediaOffset = InstagramMediaCache.getInstance().getNextStartIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = (GridView)inflater.inflate(R.layout.fragment_instagram, container, false);
        // loadMedia appends to this same mediaList and then calls notifyDataSetChanged to show the
        // new items.
        adapter = new ProductFeedAdapter(getActivity(), getEventTracker(), mediaList);

        adapter.setLoadMoreCallback(new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        });
        gridView.setNumColumns(1);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(adapter);
        // The first page is requested right away, starting at the restored offset.
        loadMedia();

        // The listener re-applies scrollPosition on every layout pass until it is removed.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(scrollListener);

        Handler handler = new Handler();
        // After 500 ms the listener is removed, so the saved position is applied only during the
        // first layouts and later user scrolling is not reset.
        handler.postDelayed(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                // removeOnGlobalLayoutListener exists from API 16, and older devices use the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollListener);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(scrollListener);
                }

            }


        }, 500);

        return gridView;
    }

    private void loadMedia() {
        // requestId keeps only the latest request, and that is the one onDestroyView cancels.
        requestId = CalvaFenApiRequests.requestRecentMedia(mediaOffset, new Response.Listener<RecentMediaResponse>() {
            @Override
            public void onResponse(RecentMediaResponse response) {
                // The offset grows by the page size, for example from 20 to 40 after a 20-item
                // page, so the next call fetches the next slice.
                mediaOffset += response.getSocialMedia().size();
                mediaList.addAll(response.getSocialMedia());
                adapter.setLoading(response.getSocialMedia().isEmpty());
                // Only a non-empty page refreshes the grid and sets the load-more callback again.
                // An empty page leaves the callback unchanged.
                if(!response.getSocialMedia().isEmpty()) {
                    adapter.notifyDataSetChanged();
                    adapter.setLoadMoreCallback(new Runnable() {
                        @Override
                        public void run() {
                            loadMedia();
                        }
                    });
                }
            }
        }, new ApiCallback());
    }

    private ViewTreeObserver.OnGlobalLayoutListener scrollListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the selection applies after the current layout pass finishes.
                    gridView.setSelection(scrollPosition);
                }
            });
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // onAttach reads these three values back when a fragment is attached again.
        InstagramMediaCache.getInstance().saveMedia(mediaList, mediaOffset, gridView.getFirstVisiblePosition());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running is cancelled so its callback does not touch a destroyed view.
        ApiClient.cancelAll(requestId);
    }

    @Override
    protected AppLogger getLogger() {
        return logger;
    }
}
