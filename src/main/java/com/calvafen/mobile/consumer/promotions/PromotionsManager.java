/*
 * Keeps one process-wide list of saved promotions in memory, notifies registered listeners
 * whenever that list changes, and mirrors each change to WishlistManager. It also fetches single
 * promotions by id. Repeat requests are served from a 20-entry LRU cache; otherwise it issues a
 * tagged network request through ApiClient, and that tag can later cancel the request. All state
 * lives in the lazily created instance returned by getInstance.
 */
package com.calvafen.mobile.consumer.promotions;

import android.util.LruCache;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PromotionsManager {
    public interface OnPromotionsChangedListener {
        void onPromotionsChanged(List<Promotion> promotions);
    }

    private static final AppLogger LOG = new AppLogger(PromotionsManager.class);

    /**
     * Saved promotions in insertion order. getSavedPromotions returns this list as-is and
     * listeners receive it too, so callers see and can modify this exact list.
     */
    private ArrayList<Promotion> savedPromotions = new ArrayList<>();
    /**
     * Keyed by a caller-chosen tag, so registering again with the same key replaces the earlier
     * listener instead of adding a second one.
     */
    private Map<String, OnPromotionsChangedListener> listeners = new HashMap<>();
    /**
     * Holds at most 20 fetched promotions by id, evicting the least recently used one when full.
     */
    private LruCache<String, Promotion> cache = new LruCache<>(20);

    private static PromotionsManager instance;
    private PromotionsManager() {
    }

    public void addListener(String key, OnPromotionsChangedListener listener) {
        listeners.put(key, listener);
    }

    /**
     * Runs synchronously on the calling thread, in HashMap order, which is unspecified; each
     * listener receives the live saved list.
     */
    private void notifyListeners() {
        LOG.info("Calling saved promotions change listeners");
        for (String tag : listeners.keySet()) {
            LOG.debug(tag);
        }
        for (OnPromotionsChangedListener listener : listeners.values()) {
            listener.onPromotionsChanged(getSavedPromotions());
        }
    }

    public List<Promotion> getSavedPromotions() {
        return savedPromotions;
    }

    /**
     * Linear scan by id; a null id never matches because stored ids default to an empty string.
     */
    public boolean isSaved(String promoId) {
        for (Promotion promotion : savedPromotions) {
            if (promotion.getPromotionId().equals(promoId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * There is no duplicate check: saving the same promotion twice stores two entries, and
     * unsavePromotion then removes only one of them. Listeners are notified before the wishlist is
     * updated.
     */
    public void savePromotion(Promotion promo) {
        LOG.debug("Saving promotion: " + promo.getPromotionId());
        savedPromotions.add(promo);
        notifyListeners();

        // Sync to wishlist
        WishlistManager.getInstance().saveItem(promo.getPromotionId());
    }

    /**
     * Removes only the first entry with a matching id; if none matches, no listener or wishlist
     * call is made.
     */
    public void unsavePromotion(String promoId) {
        LOG.debug("Unsaving promotion: " + promoId);
        for (int i = 0; i < savedPromotions.size(); i++) {
            if (savedPromotions.get(i).getPromotionId().equals(promoId)) {
                savedPromotions.remove(i);
                notifyListeners();

                // Sync to wishlist
                WishlistManager.getInstance().removeItem(promoId);
                break;
            }
        }
    }

    /**
     * Main entry point for driving a Promotion object to the UI. Will transparently cache the promotion
     * and return from cache when possible.
     *
     * @param promotionId the promotion to fetch
     * @param listener the Listener to be notified when the promotion object is available
     * @param errorCallback the ApiCallback to be notified of network and service errors
     * @return the request tag to cancel with, or null if served from cache
     */
    public String fetchPromotion(final String promotionId, final Response.Listener<Promotion> listener,
                                     final ApiCallback errorCallback) {
        LOG.debug("Getting promotion: " + promotionId);
        Promotion cached = cache.get(promotionId);

        String requestId = null;

        // If we have it on file, return the cached version
        if (cached != null) {
            LOG.debug("Found in cache: " + promotionId);
            // On a cache hit the listener fires synchronously before this method returns, and the
            // method returns null.
            listener.onResponse(cached);
        } else {
            // If not, make the network request
            LOG.debug("Going to network: " + promotionId);
            HashMap<String, String> params = new HashMap<>();
            params.put("merchantID", CalvaFenApplication.getInstance().merchantId);
            params.put("promotionID", promotionId);

            // The tag depends only on the id, so concurrent fetches of the same promotion share a
            // tag and cancelRequests drops all of them together.
            requestId = "PromotionsManager_" + promotionId;

            // Forwards errors only when a callback was given, so errorCallback may be null.
            ApiCallback wrapper = new ApiCallback() {
                @Override
                public void onServiceError(ApiResponse response) {
                    if (errorCallback != null) {
                        errorCallback.onServiceError(response);
                    }
                }

                @Override
                public void onNetworkError(ApiResponse response) {
                    if (errorCallback != null) {
                        errorCallback.onNetworkError(response);
                    }
                }
            };

            ApiClient.getJson(requestId, false, params, "promotion", new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject response) {
                    Promotion promotion = new Promotion(response);
                    // Only a successful response is stored, so an error leaves the cache untouched
                    // and the next call goes to the network again.
                    cache.put(promotionId, promotion);
                    listener.onResponse(promotion);
                }
            }, wrapper);
        }

        return requestId;
    }

    /**
     * A null tag, which fetchPromotion returns on a cache hit, is ignored, so its result can be
     * passed here directly.
     */
    public void cancelRequests(String reqId) {
        if (reqId != null) {
            ApiClient.getRequestQueue().cancelAll(reqId);
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static PromotionsManager getInstance() {
        if (instance == null) {
            instance = new PromotionsManager();
        }

        return instance;
    }
}
