/*
 * Process-wide singleton that keeps wishlist products in memory, mirrors adds and removes to
 * WishlistManager and analytics, and pushes the current list to listeners registered by tag. It
 * also fetches product details from the "productdetails" endpoint through a small LRU cache keyed
 * by product id or variant group id. Each fetch returns a request tag that cancelRequests accepts.
 * A separate key set records which products are marked as gifts. Only getInstance is synchronized.
 */
package com.calvafen.mobile.consumer.model;

import android.content.Context;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Contains the canonical set of saved (wishlist) products and notifies listeners
 * when the set changes.
 */
public class ProductsManager {
    private final static AppLogger log = new AppLogger(ProductsManager.class);
    private static ProductsManager instance = null;

    /********** DATA ***********/
    private List<Product2> savedProducts = new ArrayList<>();
    /**
     * Keys are the product id joined directly to the variant group id, or the product id alone
     * when the group is null.
     */
    private Set<String> giftProductIds = new HashSet<>();
    /**
     * Keyed by tag, so registering again under the same tag replaces the earlier listener. HashMap
     * iteration means no fixed notification order.
     */
    private Map<String, SavedProductsListener> changeListeners = new HashMap<>();
    /**
     * Holds at most 20 products. Product ids and variant group ids share this one cache.
     */
    private LruCache<String, Product2> productCache = new LruCache<>(20);

    /********** CONSTRUCTORS ***********/
    private ProductsManager() {
    }

    /**
     * Registers a listener by adding it to the map of listeners
     * that get notified when the set of saved products changes.
     */
    public void addChangeListener(String tag, SavedProductsListener listener) {
        this.changeListeners.put(tag, listener);
    }

    public void clearSavedProducts() {
        // Empties the list without notifying listeners.
        this.savedProducts.clear();
    }

    /**
     * Removes a listener by removing it from the map of listeners
     * that get notified when the set of saved products changes.
     */
    public void removeChangeListener(String tag) {
        this.changeListeners.remove(tag);
    }

    /**
     * Notifies all registered change listeners that the list has changed.
     */
    private void notifyChangeListeners() {
        log.info("Calling saved products change listeners");

        // Logs every registered tag before any listener is called.
        for (String tag : changeListeners.keySet()) {
            log.debug(tag);
        }

        for (SavedProductsListener listener : changeListeners.values()) {
            // Each listener receives the manager's own list object, not a copy.
            listener.onSavedProductsChanged(getSavedProducts());
        }
    }

    /**
     * Returns the internal list itself, so callers that modify it change the manager's state.
     */
    public List<Product2> getSavedProducts() {
        return savedProducts;
    }

    public boolean containsProduct(String productID, String variantGroupId) {
        // A product matches on equal product id, or on variant group id compared
        // case-insensitively when the config enables variant group matching. Example: with
        // matching off, only the id counts.
        for (Product2 product : savedProducts) {
            // Variant group matching is only used when enabled in the mobile config
            if ((MobileConfigManager.getInstance().getConfig().isVariantGroupMatching() && product.getVariantGroupId().equalsIgnoreCase(variantGroupId)) ||
                    product.getProductID().equals(productID)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the like count for the requested variant
     */
    public Integer getLikeCount(String variantGroupId) {
        // Returns the like count of the first product in the group, or null when none is saved.
        for (Product2 product : savedProducts) {
            if (product.getVariantGroupId().equalsIgnoreCase(variantGroupId)) {
                return product.getLikeCount();
            }
        }
        return null;
    }

    /**
     * Sets the like count value for the requested product
     */
    public void setLikeCount(String variantGroupId, Integer likeCount) {
        // Updates every saved product in the group, not just the first.
        for (Product2 product : savedProducts) {
            if (product.getVariantGroupId().equalsIgnoreCase(variantGroupId)) {
                product.setLikeCount(likeCount);
            }
        }
    }

    public void addToWishlist(Product2 product, QueuedTracker adobeAnalyticsTracker, String sourceTag, Context appContext, boolean toastRequired, Response.Listener<List<Product2>> wishListListener) {
        // Appends without checking for an existing entry, then notifies listeners before the
        // server save is started.
        savedProducts.add(product);
        notifyChangeListeners();

        WishlistManager.getInstance().saveItemWithListener(product.getProductID(), product.getVariantGroupId(), wishListListener);

        Map<Object, Object> props = new HashMap<>();
        props.put(AnalyticsParam.CATEGORY_PROP1, "");
        props.put(AnalyticsParam.CATEGORY_PROP2, "");
        props.put(AnalyticsParam.CATEGORY_PROP3, "");
        props.put(AnalyticsVariable.PAGENAME_VAR, "");
        props.put(AnalyticsParam.PAGE_CATEGORY_VALUE, sourceTag);
        adobeAnalyticsTracker.trackProductEvent(new TrackingEvent(sourceTag, EventType.PRODUCT, AnalyticsEvent.ADD_TO_WISHLIST, product.getProductID(), 0), props, product, null);

        // The confirmation toast appears only when the caller asks for it.
        if (toastRequired) {
            Toaster.showToastMessage(appContext.getResources()
                    .getString(R.string.ui_wishlist_added_to_wishlist_msg, product.getName()));
        }
    }

    public boolean removeFromWishlist(String productID, QueuedTracker adobeAnalyticsTracker) {
        // Matches by product id only and removes just the first match; returns false when nothing
        // matched.
        for (int i = 0; i < savedProducts.size(); i++) {
            Product2 product = savedProducts.get(i);
            if (product.getProductID().equals(productID)) {
                savedProducts.remove(i);
                // Returning right after the removal means the shifted indices are never visited.
                notifyChangeListeners();
                WishlistManager.getInstance().removeItem(productID);

                // With a null tracker the item is still removed; only the analytics event is
                // skipped.
                if (adobeAnalyticsTracker != null) {
                    Map<Object, Object> props = new HashMap<>();
                    props.put(AnalyticsParam.CATEGORY_PROP1, "");
                    props.put(AnalyticsParam.CATEGORY_PROP2, "");
                    props.put(AnalyticsParam.CATEGORY_PROP3, "");
                    props.put(AnalyticsVariable.PAGENAME_VAR, "");
                    adobeAnalyticsTracker.trackProductEvent(new TrackingEvent("WISHLIST", EventType.PRODUCT, AnalyticsEvent.REMOVE_FROM_WISHLIST, productID, 0), props, product, null);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the set of saved products. Notifies listeners that the set has changed.
     */
    public void setSavedProducts(List<Product2> products) {
        // Replaces the list object, so lists handed out earlier stop reflecting the manager's
        // state.
        this.savedProducts = products;
        notifyChangeListeners();
    }

    public String fetchProduct(final String productID, final Response.Listener<Product2> listener, final ApiCallback callback) {
        // A "variant==" prefix routes to the variant group lookup. Example: "variant==G1" fetches
        // group G1.
        if (productID.startsWith("variant==")) {
            return fetchProductByVariant(productID.replaceFirst("variant==", ""), listener, callback);
        } else {
            log.debug("Getting product: " + productID);
            if (productCache == null) {
                return null;
            }

            // Return directly from the cache if we have the item
            Product2 product = productCache.get(productID);
            // A cached product counts only if it has JSON. On a hit the listener runs before this
            // method returns, and null signals that no request was queued.
            if (product != null && product.getJson() != null) {
                log.debug("Found in cache: " + productID);
                listener.onResponse(product);
                // No need to send a tag back since the request didn't hit the network
                return null;
            }

            log.debug("Going to network: " + productID);
            // Otherwise, check the network
            HashMap<String, String> params = new HashMap<>();
            params.put("merchantID", CalvaFenApplication.getInstance().merchantId);

            final String storeId = CalvaFenApplication.getInstance().getSearchStoreId();
            // The store id is sent only when one is set and non-empty.
            if (storeId != null && !storeId.isEmpty()) {
                params.put("storeId", storeId);
            }
            params.put("productID", productID);
            // The tag is also the key for cancelRequests; a later cache hit for the same id skips
            // the network.
            final String key = "ProductsManager_" + productID;
            ApiClient.getJson(key, false, params, "productdetails",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            parseProduct(response);
                        }

                        public void parseProduct(JSONObject response) {
                            // Each network result is cached under the id requested, then handed to
                            // the listener.
                            Product2 product = new Product2(response);

                            // Cache the product
                            productCache.put(productID, product);

                            // Hand it back
                            listener.onResponse(product);
                        }
                    }, callback);

            return key;
        }
    }

    public String fetchProductByVariant(String variantGroupID, final Response.Listener<Product2> listener, ApiCallback callback) {
        log.debug("Getting product by variant: " + variantGroupID);
        if (productCache == null) {
            return null;
        }

        // Return directly from the cache if we have the item
        Product2 product = productCache.get(variantGroupID);
        // Unlike the product id path, any cached entry is accepted here, with or without JSON.
        if (product != null) {
            log.debug("Found in cache: " + variantGroupID);
            listener.onResponse(product);
            // No need to send a tag back since the request didn't hit the network
            return null;
        }

        // Otherwise, check the network
        HashMap<String, String> params = new HashMap<>();
        params.put("merchantID", CalvaFenApplication.getInstance().merchantId);
        params.put("variantGroupID", variantGroupID);

        // Same tag scheme as fetchProduct, built from the group id.
        final String key = "ProductsManager_" + variantGroupID;
        final String storeId = CalvaFenApplication.getInstance().getSearchStoreId();
        if (storeId != null && !storeId.isEmpty()) {
            params.put("storeId", storeId);
        }

        ApiClient.getJson(key, false, params, "productdetails",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        parseProduct(response);
                    }

                    public void parseProduct(JSONObject response) {
                        // Caches the parsed product under the variant group id, where the next
                        // lookup for that group finds it.
                        Product2 product = new Product2(response);

                        // Cache the product
                        productCache.put(variantGroupID, product);

                        // Hand it back
                        listener.onResponse(product);
                    }
                }, callback);
        return key;
    }

    public void cancelRequests(String tag) {
        // A null tag, as returned on a cache hit, means there is nothing to cancel.
        if (tag != null) {
            RequestQueue queue = ApiClient.getRequestQueue();
            queue.cancelAll(tag);
        }
    }

    public boolean isGiftProduct(String productId, String variantGroupId) {
        log.debug("checking product as gift with id " + productId);
        // Example: "P1" with group "G2" gives key "P1G2"; "P1" with a null group gives "P1". The
        // same rule is used when marking and unmarking.
        String keyString = productId;
        if (variantGroupId != null)
            keyString = productId + variantGroupId;
        return giftProductIds.contains(keyString);
    }


    public void markAsGift(String productId, String variantGroupId) {
        log.debug("setting product as gift with id " + productId);
        String keyString = productId;
        // Built the same way as in isGiftProduct so lookups find what was marked.
        if (variantGroupId != null)
            keyString = productId + variantGroupId;
        giftProductIds.add(keyString);
    }

    public void unmarkAsGift(String productId, String variantGroupId) {
        log.debug("removing product as gift with id " + productId);
        String keyString = productId;
        // A key built differently from the one used to mark is not removed.
        if (variantGroupId != null)
            keyString = productId + variantGroupId;
        giftProductIds.remove(keyString);
    }

    /**
     * Lazily creates the single instance; synchronization stops two threads from each creating
     * one.
     */
    public static synchronized ProductsManager getInstance() {
        if (instance == null) {
            instance = new ProductsManager();
        }
        return instance;
    }

    /********** INNER CLASSES & INTERFACES **********/

    public interface SavedProductsListener {
        /**
         * Called when the set of saved products changes
         */
        public void onSavedProductsChanged(List<Product2> products);
    }
}
