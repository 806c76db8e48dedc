/*
 * Keeps the wishlist in sync with the server. Refresh, save and remove each call a
 * CalvaFenApiRequests endpoint, and every successful response passes through applyResponse, which
 * replaces ProductsManager's saved products. Refresh takes the customer ID and token from the
 * caller, while save and remove read them from LoginHelper and SessionCache and only log when
 * either is missing. Save and remove set the application's accountDataChanged flag as soon as the
 * request is sent.
 */
package com.calvafen.mobile.consumer.wishlist;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.WishlistRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.WishlistResponse;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class WishlistManager {
    private static final AppLogger logger = new AppLogger("WishlistManager");

    private static WishlistManager instance;


    private WishlistManager() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized WishlistManager getInstance() {
        if (instance == null) {
            instance = new WishlistManager();
        }
        return instance;
    }
    /**
     * Saved products are updated before onComplete runs, so the caller renders the new list. A
     * null onComplete is skipped, and a null errorListener is replaced by a default ApiCallback.
     */
    public void refreshWishlist(String customerId, String token, final Response.Listener<WishlistResponse> onComplete, ApiCallback errorListener) {
        logger.info("Refreshing wishlist");
        CalvaFenApiRequests.requestCustomerWishlist(token, customerId, new Response.Listener<WishlistResponse>() {
            @Override
            public void onResponse(WishlistResponse response) {
                applyResponse(response, null);
                if (onComplete != null) {
                    onComplete.onResponse(response);
                }
            }
        }, errorListener != null ? errorListener : new ApiCallback());
    }

    /**
     * A null product list only clears the saved products. An empty list clears them and then sets
     * an empty copy. A list of two products sets a new list of those two. onComplete receives the
     * copy, which is empty when the response had no products.
     */
    private void applyResponse(WishlistResponse response, Response.Listener<List<Product2>> onComplete) {
        final List<Product2> products = response.getProducts();
        ArrayList<Product2> wishlistProds = new ArrayList<>();
        if (products == null || products.isEmpty()) {
            ProductsManager.getInstance().clearSavedProducts();
        }
        if (products != null) {
            wishlistProds.addAll(products);
            ProductsManager.getInstance().setSavedProducts(wishlistProds);
        }
        if (onComplete != null) {
            onComplete.onResponse(wishlistProds);
        }
    }

    /**
     * Sends no SKU and no completion listener.
     */
    public void saveItem(String id) {
        saveItemWithListener(id, null, null);
    }
    /**
     * Skipped with only a log entry when the email is empty, no customer ID or no token exists. Errors show a
     * toast with the response's error message.
     */
    public void saveItemWithListener(String id, String sku, Response.Listener<List<Product2>> listener ) {
        logger.info("saving item to wishlist with id " + id);
        // Save checks the email and the customer ID, but removeItem checks only the customer ID. Both
        // pass LoginHelper.getCustomerId().get().
        if (LoginHelper.getEmail().isEmpty() || !LoginHelper.getCustomerId().isPresent()) {
            logger.warn("SnapStyleUser profile has no email, not sending to backend");
        } else if (!SessionCache.getToken().isPresent()) {
            logger.warn("Called save wishlist without user being logged in");
        } else {
            // The SKU may be null when called through saveItem.
            WishlistRequest request = new WishlistRequest(id, sku);
            CalvaFenApiRequests.requestWishlistUpdate(SessionCache.getToken().get(), LoginHelper.getCustomerId().get(),
                    request, response -> {
                        // The caller's listener, when given, receives the product list that was
                        // just stored.
                        applyResponse(response, listener);
                    },
                    new ApiCallback() {
                        @Override
                        public void onServiceError(ApiResponse response) {
                           Toaster.showToastMessage(response.getErrorMessage());
                        }
                        @Override
                        public void onNetworkError(ApiResponse response) {
                            // Network errors show the same toast as service errors.
                            onServiceError(response);
                        }
            });
            // Set when the request is sent, so it is true even if the request later fails.
            CalvaFenApplication.getInstance().accountDataChanged = true;
        }
    }

    /**
     * Skipped with only a log entry when there is no customer ID or token. On success the response
     * replaces the saved products.
     */
    public void removeItem(String id) {
        logger.info("removing item from wishlist with id " + id);
        if (!LoginHelper.getCustomerId().isPresent()) {
            logger.warn("SnapStyleUser profile has no email, not sending to backend");
        } else if (!SessionCache.getToken().isPresent()) {
            logger.warn("Called remove from wishlist without user being logged in");
        } else {
            // Only the item ID is sent; the stored product list is replaced only when the call
            // succeeds.
            CalvaFenApiRequests.requestWishlistItemRemove(SessionCache.getToken().get(), LoginHelper.getCustomerId().get(), id,
                    new Response.Listener<WishlistResponse>() {
                        @Override
                        public void onResponse(WishlistResponse response) {
                            applyResponse(response, null);
                        }
                    }, new ApiCallback() {
                        @Override
                        public void onServiceError(ApiResponse response) {
                            Toaster.showToastMessage(response.getErrorMessage());
                        }
                        @Override
                        public void onNetworkError(ApiResponse response) {
                            onServiceError(response);
                        }
            });
            CalvaFenApplication.getInstance().accountDataChanged = true;
        }
    }
}
