package com.calvafen.mobile.consumer.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the layouts by their "LayoutID": the ones the mobile config carries and the expanded
 * copies (cached for this process), and the ones fetched or reported changed by the update check
 * (saved across launches). A layout not held is fetched from the backend.
 */
public class LayoutManager {
    private static final AppLogger log = new AppLogger(LayoutManager.class);
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static LayoutManager instance;

    /**
     * Every method that reads or writes this map holds the instance lock, either directly or
     * through getLayout.
     */
    private final Map<String, JSONObject> layouts = new HashMap<>();
    /**
     * Only makes tags distinct, for example "LayoutManager_home_3".
     */
    private int requestCount = 0;

    private LayoutManager() {
    }

    public static synchronized LayoutManager getInstance() {
        if (instance == null) {
            instance = new LayoutManager();
        }
        return instance;
    }

    private static SharedPreferences preferences() {
        return CalvaFenApplication.getInstance().getSharedPreferences("Layouts", Context.MODE_PRIVATE);
    }

    /**
     * Returns the layout held for the id, or null.
     */
    public synchronized JSONObject getLayout(String layoutId) {
        JSONObject layout = layouts.get(layoutId);
        // A miss in memory falls back to the stored layouts, and a hit there is kept in memory for
        // later calls.
        if (layout == null && layoutId != null) {
            String stored = preferences().getString(layoutId, null);
            if (stored != null) {
                try {
                    layout = new JSONObject(stored);
                    layouts.put(layoutId, layout);
                } catch (JSONException e) {
                    log.errorWithException("Stored layout unreadable: " + layoutId, e);
                }
            }
        }
        return layout;
    }

    /**
     * Keeps a layout for this process, unless the one held is newer.
     */
    public synchronized void cacheLayout(JSONObject layout) {
        String layoutId = layout.optString("LayoutID");
        if (layoutId.isEmpty()) {
            log.warn("Layout without LayoutID not cached");
            return;
        }
        // getLayout also reads the stored layouts, so a newer stored copy blocks an older one here
        // too.
        JSONObject held = getLayout(layoutId);
        // Equal dates replace the held layout, and a missing LastUpdateDate reads as 0.
        if (held == null || held.optLong("LastUpdateDate") <= layout.optLong("LastUpdateDate")) {
            layouts.put(layoutId, layout);
        }
    }

    /**
     * Keeps a layout and stores it for later launches.
     */
    public synchronized void saveLayout(JSONObject layout) {
        String layoutId = layout.optString("LayoutID");
        if (layoutId.isEmpty()) {
            log.warn("Layout without LayoutID not saved");
            return;
        }
        // Unlike cacheLayout, there is no date check here: the given layout always replaces the
        // held one.
        layouts.put(layoutId, layout);
        // apply writes in the background, but the map already holds the layout, so reads straight
        // after see it.
        preferences().edit().putString(layoutId, layout.toString()).apply();
    }

    /**
     * Hands the layout to the listener, at once when held, otherwise once it is fetched. Returns
     * the tag to cancel the fetch with, or null when none was needed.
     */
    public String loadLayout(final String layoutId, final Response.Listener<JSONObject> listener) {
        JSONObject held = getLayout(layoutId);
        if (held != null) {
            // In this case the listener runs on the caller's thread before loadLayout returns.
            listener.onResponse(held);
            return null;
        }
        // The counter makes two loads of the same id get different tags, so cancelling one leaves
        // the other running.
        final String tag = "LayoutManager_" + layoutId + "_" + (++requestCount);
        Response.Listener<JSONObject> onLayout = response -> {
            try {
                // saveLayout skips a layout without an id, so the requested id is added first.
                if (!response.has("LayoutID")) {
                    response.put("LayoutID", layoutId);
                }
            } catch (JSONException e) {
                log.logJsonError(response, e);
            }
            saveLayout(response);
            listener.onResponse(response);
        };
        ApiCallback onError = new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse response) {
                log.error("Layout " + layoutId + " failed: " + response.getErrorMessage());
            }

            @Override
            public void onNetworkError(ApiResponse response) {
                log.error("Layout " + layoutId + " failed: " + response.getErrorMessage());
            }
        };
        // The tag is unique per call, so the request is tagged without cancelling another one.
        return ApiClient.getJson(tag, true, null, "v1/layout/" + Uri.encode(layoutId), onLayout, onError);
    }

    public void cancelRequests(String tag) {
        ApiClient.cancelAll(tag);
    }
}
