/*
 * Each method wraps one server call: it picks an endpoint path, adds query parameters or a request
 * body and a response class, and hands them to an ApiClient send method (getWithParams, getJson,
 * postObject, sendRequest or sendRawRequest). The cart methods choose between guest and customer
 * paths. They read SessionCache, a customer id (passed in or taken from CalvaFenApplication) and,
 * for prepare-cart, the checkout type from MobileConfigManager. Results reach the caller's
 * Response.Listener and failures reach the ApiCallback. A few methods wrap the listener to do work
 * first, such as parsing products, setting ShoppingCart promo state or clearing the auto-login
 * flag. Apart from a logger the class holds no state, and it reads and writes shared state only
 * through the application, session cache, config manager and shopping cart singletons.
 */
package com.calvafen.mobile.consumer.predictspringapi;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.mobileconfig.PlatformType;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AckNotificationOpenedRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddressVerifyRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddressVerifyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryListRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CountryListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FeedbackRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FeedbackResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetGeofenceActionResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetNearbyGeofencesResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetOrderResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetWebCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetWebCartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.HybridCheckoutRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.HybridCheckoutResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MyClosetResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OneTimePromoResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PrepareCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRecommendationsRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRecommendationsResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.RecentMediaResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitCartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitOrderRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitOrderResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitReviewRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitReviewResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UpdateCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.WishlistRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.WishlistResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.v2.AddProductRequest;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.util.DimensionUtils;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.JsonHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.fromNullable;

/**
 * Static entry points for the app's CalvaFen API calls. Each method builds an endpoint path,
 * sends it through ApiClient and returns the tag "CalvaFenApi_" + endpoint. Callers can use
 * that tag to find or cancel the request, so two calls that build the same endpoint share one tag.
 */
public class CalvaFenApiRequests {

    private static final AppLogger logger = new AppLogger(CalvaFenApiRequests.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private CalvaFenApiRequests() {
    }

    /**
     * Sends start as given and a fixed limit of 20; for example start 40 becomes start=40 and
     * limit=20 in the query. The tag comes from the path alone, so every page shares the same tag
     * whatever start is.
     */
    public static String requestRecentMedia(
            final int start,
            final Response.Listener<RecentMediaResponse> onSuccess,
            final ApiCallback onError) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("start", Integer.toString(start));
        params.put("limit", Integer.toString(20));
        final String endpoint = "v2/socialmedia/instagram/media";
        // The true flag sits where other methods pass their addHeaders value, and absent() fills
        // the session id slot, so no session id is sent.
        return ApiClient.getWithParams("CalvaFenApi_" + endpoint, params, endpoint, onSuccess, onError, RecentMediaResponse.class, true, absent(), false);
    }

    /**
     * Unlike the typed methods, this one asks ApiClient for a raw JSONObject and builds the
     * Product2 list itself before calling onSuccess. The returned tag is composed here rather than
     * taken from ApiClient's result.
     */
    public static String requestProductsById(
            final Iterable<String> productIds,
            final Response.Listener<List<Product2>> onSuccess,
            final ApiCallback onError) {

        // Ids are joined with commas, so ["a","b","c"] becomes productIDs=a,b,c and an empty
        // iterable gives an empty value; Guava's Joiner throws NullPointerException if any id is
        // null.
        final HashMap<String, String> params = new HashMap<>();

        // Add store identifier
        String storeId = CalvaFenApplication.getInstance().getSearchStoreId();
        // A null or empty store id leaves the storeId parameter out entirely instead of sending a
        // blank value.
        if (storeId != null && !storeId.isEmpty()) {
            params.put("storeId", storeId);
        }

        // Add product ids
        params.put("productIDs", Joiner.on(',').join(productIds));

        final String endpoint = "v1/productsbyid";

        // Make request
        final boolean stopPreviousRequest = false;
        ApiClient.getJson(endpoint, stopPreviousRequest, params, endpoint, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // Any JSONException inside this try, such as a missing or non-array "products"
                    // key, goes to onError as invalid JSON carrying the whole response text, and
                    // onSuccess is not called.
                    final JSONArray jsonProductList = response.getJSONArray("products");
                    // A LinkedList keeps the products in the order the server listed them.
                    final List<Product2> productList = new LinkedList<>();
                    for (final JSONObject jsonProduct : JsonHelper.toJsonObjects(jsonProductList)) {
                        productList.add(new Product2(jsonProduct));
                    }
                    // The list is delivered only after every element has been converted, so a
                    // caller never receives a partly built list.
                    onSuccess.onResponse(productList);
                } catch (JSONException e) {
                    onError.onServiceError(ApiResponse.invalidJson(response.toString()));
                }
            }

        }, onError);
        return "CalvaFenApi_" + endpoint;
    }

    /**
     * Posts the caller's request object as the body and parses the reply as CategoryListResponse,
     * with no session id.
     */
    public static String requestCategoryList(
            final CategoryListRequest request,
            final Response.Listener<CategoryListResponse> onSuccess,
            final ApiCallback onError) {
        final String endpoint = "v2/merchant/category";
        return ApiClient.postObject("CalvaFenApi_" + endpoint, request, endpoint, onSuccess, onError, CategoryListResponse.class, true, absent(), true);
    }

    /**
     * Starts from v1/hybridcart and switches only when the checkout type is NATIVE or
     * NATIVEHYBRID. With a valid session and customerId "c42" the path is v1/customer/c42/cart;
     * otherwise it is v1/guest/cart. Any other checkout type keeps v1/hybridcart even for a
     * signed-in customer. The sessionId Optional is passed on unchanged.
     */
    public static String requestPrepareCartForCustomer(
            final Optional<String> sessionId,
            final Optional<String> customerId,
            final PrepareCartRequest prepareCartRequest, final Response.Listener<CartResponse> onSuccess, final ApiCallback onError) {

        logRequestJson(prepareCartRequest, "callPrepareCartRequest-V");
        String endpoint = "v1/hybridcart";
        if (MobileConfigManager.getInstance().getConfig().getCheckoutType() == PlatformType.NATIVE ||
                MobileConfigManager.getInstance().getConfig().getCheckoutType() == PlatformType.NATIVEHYBRID) {
            // A null customer id, an absent one, or an invalid session with an id present all fall
            // through to the guest path.
            if (SessionCache.hasValidSession() && customerId != null && customerId.isPresent()) {
                endpoint = "v1/customer/" + customerId.get() + "/cart";
            } else {
                endpoint = "v1/guest/cart";
            }
        }
        final boolean addHeaders = true;
        // The wrapper applies cart side effects before handing the response on. A null cart
        // response reaches neither onSuccess nor onError from this listener.
        return ApiClient.postObject("CalvaFenApi_" + endpoint, prepareCartRequest, endpoint, cartResponse -> {
            if (cartResponse != null) {

                // With device fingerprinting enabled, the device is profiled only if TrustDefender
                // is available. The promo value is then set to merchant id plus order number, with
                // nulls turned into empty strings: merchant "M1" and order "0007" give "M10007",
                // and both null give "".
                if (MobileConfigManager.getInstance().getConfig().hasDeviceFingerprint()) {
                    if (AppConfig.hasTrustDefender()) {
                        DimensionUtils.profileDevice(cartResponse.getOrderNo(),
                                cartResponse.getPaymentMerchantId(),
                                cartResponse.getPaymentOrganizationId());
                    }
                    ShoppingCart.setPromoOptional(Optional.of(Strings.nullToEmpty(cartResponse.getPaymentMerchantId()) +
                            Strings.nullToEmpty(cartResponse.getOrderNo())));
                }
                // This check runs after the one above, so when checkout fingerprinting is on and
                // the response carries a non-empty fingerprint, that fingerprint replaces the
                // merchant-plus-order value.
                if (MobileConfigManager.getInstance().getConfig().hasCheckoutDeviceFingerprint() && !TextUtils.isEmpty(cartResponse.getDeviceFingerprint())) {
                    ShoppingCart.setPromoOptional(fromNullable(cartResponse.getDeviceFingerprint()));
                }
                // onSuccess runs last, so the listener sees ShoppingCart already updated with the
                // promo value.
                onSuccess.onResponse(cartResponse);
            }
        }, onError, CartResponse.class, addHeaders, sessionId, false);
    }

    /**
     * Chooses the endpoint the same way as requestPrepareCartForCustomer, but hands onSuccess
     * straight to ApiClient, so no fingerprint profiling or promo update happens here.
     */
    public static String requestPrepareCart(final PrepareCartRequest prepareCartRequest,
                                            final Response.Listener<CartResponse> onSuccess,
                                            final ApiCallback onError) {
        String endpoint = "v1/hybridcart";
        if (MobileConfigManager.getInstance().getConfig().getCheckoutType() == PlatformType.NATIVE ||
                MobileConfigManager.getInstance().getConfig().getCheckoutType() == PlatformType.NATIVEHYBRID) {
            // This variant takes the customer path segment from the application's customer id,
            // not from a customer id parameter. No store header is sent here: absent() is passed
            // below.
            if (SessionCache.hasValidSession() && CalvaFenApplication.getInstance().getCustomerId() != null && CalvaFenApplication.getInstance().getCustomerId().isPresent()) {
                endpoint = "v1/customer/" + CalvaFenApplication.getInstance().getCustomerId().get() + "/cart";
            } else {
                endpoint = "v1/guest/cart";
            }
        }
        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, prepareCartRequest, endpoint, onSuccess, onError, CartResponse.class, addHeaders, Optional.<String>absent(), false);
    }

    /**
     * Always posts to the customer cart path, with no guest fallback and no session check;
     * customerId "c42" gives v1/customer/c42/cart. String.format writes a null customerId as the
     * text "null".
     */
    public static String requestUpdateCart(
            final String sessionId,
            final String customerId,
            final String cartId,
            final UpdateCartRequest updateCartRequest, final Response.Listener<CartResponse> onSuccess, final ApiCallback onError) {

        String formatString = "v1/customer/%s/cart";
        // Only customerId fills the path. sessionId is always wrapped with Optional.of, which throws
        // on null, and the cartId parameter is unused.
        String endpoint = String.format(formatString, customerId);

        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, updateCartRequest, endpoint, onSuccess, onError, CartResponse.class, addHeaders, Optional.of(sessionId), false);
    }

    /**
     * Builds the guest path first and replaces it only for a valid session with a customer id. For
     * cartId "k9" the guest path is v1/guest/cart/k9/preview, and with customerId "c42" it becomes
     * v1/customer/c42/cart/k9/preview. The sessionId is sent on either path.
     */
    public static String requestCartPreview(
            final Optional<String> sessionId, final Optional<String> customerId, final String cartId,
            final SubmitOrderRequest submitOrderRequest,
            final Response.Listener<CartResponse> onSuccess,
            final ApiCallback onError) {
        String formatString = "v1/guest/cart/%s/preview";
        String endpoint = String.format(formatString, cartId);

        if (SessionCache.hasValidSession() && customerId != null && customerId.isPresent()) {
            formatString = "v1/customer/%s/cart/%s/preview";
            endpoint = String.format(formatString, customerId.get(), cartId);
        }
        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, submitOrderRequest, endpoint, onSuccess, onError, CartResponse.class, addHeaders, sessionId, true);
    }

    /**
     * Posts the order request and parses the reply as SubmitOrderResponse. For cartId "k9" and
     * customer "c42" the path is v1/customer/c42/cart/k9/submit; without a valid session it is
     * v1/guest/cart/k9/submit.
     */
    public static String requestCartSubmit(
            final Optional<String> sessionId,
            final Optional<String> customerId,
            final String cartId,
            final SubmitOrderRequest submitOrderRequest,
            final Response.Listener<SubmitOrderResponse> onSuccess,
            final ApiCallback onError) {
        String formatString = "v1/guest/cart/%s/submit";
        String endpoint = String.format(formatString, cartId);

        // Same guest-or-customer choice as preview, here for the submit path. The sessionId Optional
        // is passed on as the header value unchanged.
        if (SessionCache.hasValidSession() && customerId != null && customerId.isPresent()) {
            formatString = "v1/customer/%s/cart/%s/submit";
            endpoint = String.format(formatString, customerId.get(), cartId);
        }
        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, submitOrderRequest, endpoint, onSuccess, onError, SubmitOrderResponse.class, addHeaders, sessionId, true);
    }

    /**
     * The cart id comes from the request body's getCartId, so the path and the body name the same
     * cart. No session id is sent, even when the customer path is chosen.
     */
    public static String requestSubmitCart(
            final Optional<String> sessionId,
            final SubmitCartRequest submitCartRequest,
            final Response.Listener<SubmitCartResponse> onSuccess,
            final ApiCallback onError) {

        String formatString = "v1/guest/cart/%s/submit";
        // For body cart id "k9" this gives v1/guest/cart/k9/submit, which is kept unless the
        // customer check below passes.
        String endpoint = String.format(formatString, submitCartRequest.getCartId());

        // The customer path takes the application's customer id as its customer segment, the
        // same way requestPrepareCart does.
        if (SessionCache.hasValidSession() &&
                CalvaFenApplication.getInstance().getCustomerId() != null &&
                CalvaFenApplication.getInstance().getCustomerId().isPresent()) {

            formatString = "v1/customer/%s/cart/%s/submit";
            endpoint = String.format(formatString,
                    CalvaFenApplication.getInstance().getCustomerId().get(), submitCartRequest.getCartId());
        }

        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, submitCartRequest, endpoint, onSuccess, onError, SubmitCartResponse.class, addHeaders, Optional.<String>absent(), false);
    }

    /**
     * Unlike the other methods this returns nothing, so callers get no tag to find or cancel the
     * request by.
     */
    public static void requestProductRecommendations(
            final ProductRecommendationsRequest productRecommendationsRequest,
            final Response.Listener<ProductRecommendationsResponse> onSuccess,
            final ApiCallback onError) {

        String endpoint = "v1/recommendations?";
        final boolean addHeaders = true;
        ApiClient.postObject("CalvaFenApi_" + endpoint, productRecommendationsRequest, endpoint, onSuccess, onError, ProductRecommendationsResponse.class, addHeaders, Optional.<String>absent(), false);
    }

    public static void logRequestJson(Object request, String endPoint) {
        if (CalvaFenApplication.debugMode) {
            Gson gson = new Gson();
            String json = gson.toJson(request);
        }
    }

    /**
     * The path segment comes from config.getRatingsProductId(product), not from a product field
     * read here. The query always asks for the rating summary with includeRatingSummary=true.
     */
    public static String requestProductReviews(
            final Product2 product,
            final MobileConfig config,
            final Response.Listener<ProductReviewsResponse> onSuccess,
            final ApiCallback onError) {
        final String formatString = "v1/review/%s";
        final String endpoint = String.format(formatString, config.getRatingsProductId(product));
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("includeRatingSummary", Boolean.toString(true));
        final boolean addHeaders = true;
        return ApiClient.getWithParams("CalvaFenApi_" + endpoint, params, endpoint, onSuccess, onError, ProductReviewsResponse.class, addHeaders, absent(), false);
    }

    /**
     * The caller supplies the whole endpoint, so the tag changes with whatever path is passed in.
     */
    public static String requestSubmitReview(
            final SubmitReviewRequest request,
            final String endpoint,
            final Response.Listener<SubmitReviewResponse> onSuccess,
            final ApiCallback onError) {
        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, request, endpoint, onSuccess, onError, SubmitReviewResponse.class, addHeaders, absent(), false);
    }

    /**
     * Posts to the bare "device" path, which has no version prefix, and parses a
     * DeviceRegistrationResponse.
     */
    public static String requestDeviceRegistration(
            final DeviceRegistrationRequest request,
            final Response.Listener<DeviceRegistrationResponse> onSuccess,
            final ApiCallback onError) {
        final boolean addHeaders = true;
        String endpoint = "device";
        return ApiClient.postObject("CalvaFenApi_" + endpoint, request, endpoint, onSuccess, onError, DeviceRegistrationResponse.class, addHeaders, absent(), false);
    }

    /**
     * Posts the feedback object as the body with no session id.
     */
    public static String requestFeedback(final FeedbackRequest feedbackRequest, final Response.Listener<FeedbackResponse> onSuccess, final ApiCallback onError) {
        final boolean addHeaders = true;
        final String endpoint = "v1/feedback";
        return ApiClient.postObject("CalvaFenApi_" + endpoint, feedbackRequest, endpoint, onSuccess, onError, FeedbackResponse.class, addHeaders, absent(), false);
    }

    /**
     * A GET with an absent body. Optional.of throws NullPointerException on a null sessionId
     * before any request is built; customer "c42" gives v1/customer/c42/order.
     */
    public static String requestCustomerOrders(
            final String sessionId,
            final String customerId,
            final Response.Listener<OrderListResponse> onSuccess,
            final ApiCallback onFailed) {
        final String formatString = "v1/customer/%s/order";
        final String endpoint = String.format(formatString, customerId);
        return ApiClient.sendRequest(Request.Method.GET, "CalvaFenApi_" + endpoint, absent(), endpoint, onSuccess, onFailed, OrderListResponse.class, true, Optional.of(sessionId), false);
    }

    public static String requestCustomerWishlist(
            final String sessionId,
            final String customerId,
            final Response.Listener<WishlistResponse> onSuccess,
            final ApiCallback onFailed) {
        // This path starts with a slash, unlike the order paths, so the tag reads
        // CalvaFenApi_/v1/customer/c42/wishlist for customer "c42".
        final String formatString = "/v1/customer/%s/wishlist";
        final String endpoint = String.format(formatString, customerId);
        return ApiClient.sendRequest(Request.Method.GET, "CalvaFenApi_" + endpoint, absent(), endpoint, onSuccess, onFailed, WishlistResponse.class, true, Optional.of(sessionId), false);
    }

    /**
     * This POST builds the same path as the GET in requestCustomerWishlist, so for one customer
     * both requests carry the same tag.
     */
    public static String requestWishlistUpdate(
            final String sessionId,
            final String customerId,
            final WishlistRequest wishlistRequest,
            final Response.Listener<WishlistResponse> onSuccess,
            final ApiCallback onFailed) {
        final String formatString = "/v1/customer/%s/wishlist";
        final String endpoint = String.format(formatString, customerId);
        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, wishlistRequest, endpoint, onSuccess, onFailed, WishlistResponse.class, addHeaders, Optional.of(sessionId), false);
    }

    /**
     * A DELETE on one wishlist item; customer "c42" and item "w7" give
     * /v1/customer/c42/wishlist/w7.
     */
    public static String requestWishlistItemRemove(
            final String sessionId,
            final String customerId,
            final String wishlistItemId,
            final Response.Listener<WishlistResponse> onSuccess,
            final ApiCallback onFailed) {
        final String formatString = "/v1/customer/%s/wishlist/%s";
        final String endpoint = String.format(formatString, customerId, wishlistItemId);
        return ApiClient.sendRequest(Request.Method.DELETE, "CalvaFenApi_" + endpoint, absent(), endpoint, onSuccess, onFailed, WishlistResponse.class, true, Optional.of(sessionId), false);
    }

    /**
     * A GET for one order; customer "c42" and order "o5" give v1/customer/c42/order/o5, sent with
     * the session id.
     */
    public static String requestCustomerOrder(
            final String sessionId,
            final String customerId,
            final String orderId,
            final Response.Listener<GetOrderResponse> onSuccess,
            final ApiCallback onFailed) {
        final String formatString = "v1/customer/%s/order/%s";
        final String endpoint = String.format(formatString, customerId, orderId);
        return ApiClient.sendRequest(Request.Method.GET, "CalvaFenApi_" + endpoint, absent(), endpoint, onSuccess, onFailed, GetOrderResponse.class, true, Optional.of(sessionId), false);
    }

    /**
     * A GET with no body, sent with the session id as a header value; customer "c42" gives
     * v1/customer/c42/mycloset.
     */
    public static String requestMyCloset(
            final String sessionId,
            final String customerId,
            final Response.Listener<MyClosetResponse> onSuccess,
            final ApiCallback onFailed) {
        final String formatString = "v1/customer/%s/mycloset";
        final String endpoint = String.format(formatString, customerId);
        return ApiClient.sendRequest(Request.Method.GET, "CalvaFenApi_" + endpoint, absent(), endpoint, onSuccess, onFailed, MyClosetResponse.class, true, Optional.of(sessionId), false);
    }

    /**
     * Formats merchant and message ids under Locale.US and posts only the device id in the body.
     * Both listeners are passed as null and the response type is Object, so the caller gets
     * nothing back except the tag.
     */
    public static String acknowledgeNotificationOpened(final String merchantId,
                                                       final String messageId,
                                                       final String deviceId) {
        final String formatString = "v1/campaign/%s/notification/%s/open";
        final String endpoint = String.format(Locale.US, formatString, merchantId, messageId);

        final AckNotificationOpenedRequest request = new AckNotificationOpenedRequest(deviceId);

        // Perform request
        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint,
                request,
                endpoint,
                null,
                null,
                Object.class,
                addHeaders,
                Optional.<String>absent(), false);
    }

    /**
     * Makes a request for the actions of the given geofence.
     *
     * @param locationId     geofence identifier
     * @param installationId installation identifier sent as query parameter
     * @param onSuccess      performed actions upon a successful api call
     * @param onFailure      performed actions upon a failure api call
     * @return the API request string
     */
    public static String requestGeofenceAction(String locationId,
                                               String installationId,
                                               Response.Listener<GetGeofenceActionResponse> onSuccess,
                                               ApiCallback onFailure) {
        // The installation id is written into the endpoint as a query string, so it also becomes
        // part of the tag, and different installation ids give different tags.
        final String formatString = "v1/geofence/%s/action?installationId=%s";
        final String endpoint = String.format(Locale.US, formatString, locationId, installationId);

        // Perform request
        final boolean addHeaders = true;
        return ApiClient.sendRequest(Request.Method.GET,
                "CalvaFenApi_" + endpoint,
                Optional.<Object>absent(),
                endpoint,
                onSuccess,
                onFailure,
                GetGeofenceActionResponse.class,
                addHeaders, Optional.<String>absent(), false);
    }

    /**
     * Makes a request for geofences near the given location.
     *
     * @param latitude  latitude coordinate
     * @param longitude longitude coordinate
     * @param count     number of geofences/regions returned in the response
     * @param onSuccess performed actions upon a successful api call
     * @param onFailure performed actions upon a failure api call
     * @return the API request string
     */
    public static String requestNearbyGeofences(double latitude,
                                                double longitude,
                                                int count,
                                                Response.Listener<GetNearbyGeofencesResponse> onSuccess,
                                                ApiCallback onFailure) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale, and %f prints
        // six decimals. Latitude 37.5, longitude -122.25 and count 10 give
        // v1/geofence?latitude=37.500000&longitude=-122.250000&count=10.
        final String formatString = "v1/geofence?latitude=%f&longitude=%f&count=%d";
        final String endpoint = String.format(Locale.US, formatString, latitude, longitude, count);

        // Perform request
        final boolean addHeaders = true;
        return ApiClient.sendRequest(Request.Method.GET,
                "CalvaFenApi_" + endpoint,
                Optional.<Object>absent(),
                endpoint,
                onSuccess,
                onFailure,
                GetNearbyGeofencesResponse.class,
                addHeaders, Optional.<String>absent(), false);
    }

    /**
     * Sets the application's auto-login flag to true before sending. The wrapper resets it to null
     * when a response arrives, then forwards the response if onSuccess is not null. Errors go
     * straight to onError, where the wrapper does not run, so the flag stays true.
     */
    public static String requestLogin(
            final LoginRequest loginRequest,
            final Response.Listener<LoginResponse> onSuccess,
            final ApiCallback onError) {

        CalvaFenApplication.getInstance().setAutoLogin(true);
        Response.Listener<LoginResponse> loginListener = new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse loginResponse) {
                CalvaFenApplication.getInstance().setAutoLogin(null);
                if (onSuccess != null) {
                    onSuccess.onResponse(loginResponse);
                }

            }
        };

        String endpoint = "v1/customer/login";
        return ApiClient.postObject("CalvaFenApi_" + endpoint, loginRequest, endpoint, loginListener, onError, LoginResponse.class, true, absent(), true);
    }

    public static String requestSignUp(
            final String regToken,
            final Response.Listener<SignUpResponse> onSuccess,
            final ApiCallback onError) {
        String endpoint = "v1/customer";
        // Sends regToken as the raw POST body string instead of a Gson-serialized object, and
        // parses a SignUpResponse.
        return ApiClient.sendRawRequest(Request.Method.POST, "CalvaFenApi_" + endpoint, regToken, endpoint, onSuccess, onError, SignUpResponse.class, true, absent(), true);
    }

    public static String requestHybridCheckout(final HybridCheckoutRequest hybridCheckoutRequest, final Response.Listener<HybridCheckoutResponse> onSuccess, final ApiCallback onError) {
        String endpoint = "v1/hybridcart";
        final boolean addHeaders = true;
        // The session id comes from the request itself, and fromNullable turns a null id into
        // absent instead of throwing.
        return ApiClient.postObject("CalvaFenApi_" + endpoint, hybridCheckoutRequest, endpoint, onSuccess, onError, HybridCheckoutResponse.class, addHeaders, fromNullable(hybridCheckoutRequest.getSessionId()), false);
    }

    /**
     * Posts the web cart request to v1/cart with no session id and parses a GetWebCartResponse.
     */
    public static String requestWebCart(final GetWebCartRequest getWebCartRequest, final Response.Listener<GetWebCartResponse> onSuccess, final ApiCallback onError) {
        String endpoint = "v1/cart";
        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, getWebCartRequest, endpoint, onSuccess, onError, GetWebCartResponse.class, addHeaders, absent(), false);
    }

    public static String requestOneTimePromoCode(
            final String code,
            final Response.Listener<OneTimePromoResponse> onSuccess,
            final ApiCallback onFailed) {
        // The code goes into the path, so "SAVE10" gives v1/promotion/SAVE10/code. The parameter
        // map is sent empty.
        final String formatString = "v1/promotion/%s/code";
        final String endpoint = String.format(formatString, code);
        final HashMap<String, String> emptyParams = new HashMap<String, String>();
        return ApiClient.getWithParams("CalvaFenApi_" + endpoint, emptyParams, endpoint, onSuccess, onFailed, OneTimePromoResponse.class, true, absent(), false);
    }

    public static String requestAddressVerify(final AddressVerifyRequest addressVerifyRequest, final Response.Listener<AddressVerifyResponse> onSuccess, final ApiCallback onError) {
        String endpoint = "v1/address/verify";
        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, addressVerifyRequest, endpoint, onSuccess, onError, AddressVerifyResponse.class, addHeaders, absent(), false);
    }

    public static String requestAddProductToCart(
            final Optional<String> sessionId,
            final Optional<String> customerId,
            final String cartId,
            final AddProductRequest addProductRequest,
            final Response.Listener<CartResponse> onSuccess,
            final ApiCallback onError) {

        String endpoint ="v1/guest/cart/product/update";

        // The customer path needs both sessionId and customerId to be present. It does not check the
        // session, unlike the other cart methods.
        if (sessionId != null && sessionId.isPresent() && customerId != null && customerId.isPresent()) {
            // Customer "c42" gives v1/customer/c42/cart/product/update, and the sessionId is
            // passed on unchanged on either path.
            final String formatString = "v1/customer/%s/cart/product/update";
            endpoint = String.format(formatString, customerId.get());
        }

        final boolean addHeaders = true;
        return ApiClient.postObject("CalvaFenApi_" + endpoint, addProductRequest, endpoint, onSuccess, onError, CartResponse.class, addHeaders, sessionId, false);
    }

    /**
     * A GET with an empty parameter map and no session id, parsed as CountryListResponse.
     */
    public static String requestCountryList(final Response.Listener<CountryListResponse> onSuccess, final ApiCallback onError){
        String endPoint = "v1/merchant/locales";
        final HashMap<String, String> params = Maps.newHashMap();
        final boolean addHeaders = true;
        return ApiClient.getWithParams("CalvaFenApi_" + endPoint, params, endPoint, onSuccess, onError, CountryListResponse.class, addHeaders, absent(), false);

    }

}
