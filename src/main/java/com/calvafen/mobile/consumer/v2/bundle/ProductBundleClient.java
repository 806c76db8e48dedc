/*
 * Builds HTTP requests for product search, bundle details, product details and products by id, and
 * queues them on ApiClient's shared request queue. Successful JSON goes to the caller's listener,
 * sometimes first turned into Product2 lists, and failures go to ApiCallback through
 * ApiErrorListener. Each request gets a tag that is also recorded in one of four sets, one per
 * request kind, so callers can cancel a single request by tag or a whole kind at once. Tags leave
 * these sets only through cancelRequests.
 */
package com.calvafen.mobile.consumer.v2.bundle;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.search.SearchQuery;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiJsonRequest;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.client.ListenerWrapper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.util.JsonHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductBundleClient {

    /**
     * Recorded tags for each request kind. Tags are added on every request and removed only by
     * cancelRequests, so the bulk cancel methods may cancel tags whose requests already finished;
     * Volley's cancelAll then matches nothing.
     */
    private final Set<String> searchRequestTags = new HashSet<>();
    private final Set<String> bundleRequestTags = new HashSet<>();
    private final Set<String> variantRequestTags = new HashSet<>();
    private final Set<String> productsByIdRequestTags = new HashSet<>();
    /**
     * merchantId is sent with search and product-details requests; group is sent only with search.
     */
    private final String merchantId;
    private final String group;

    @Inject
    public ProductBundleClient(String merchantId, String group) {

        this.merchantId = merchantId;
        this.group = group;
    }

    /**
     * Bundle mode calls v1/productbundle with no query parameters, so query, start, bundleStart,
     * storeId and the SearchQuery filters are not sent. Regular mode builds the productsearch URL
     * through buildSearchUrl. The returned tag can be passed to cancelRequests.
     */
    public String searchProducts(String query, int start, boolean isBundleMode, @Nullable Integer bundleStart, @Nullable String searchConfigName, @Nullable String storeId, Response.Listener<JSONObject> listener, ApiCallback callback, SearchQuery searchQuery) {
        String endpoint;
        Uri.Builder uriBuilder = null;

        if (isBundleMode) {
            endpoint = ApiClient.getBaseUrl() + "v1/productbundle";
        } else {
            endpoint = ApiClient.getBaseUrl() + "productsearch";

            Uri.Builder uri = Uri.parse(endpoint).
                    buildUpon();
            uriBuilder = buildSearchUrl(uri, query, start, bundleStart, storeId, searchQuery);
        }

        // The tag is the query text followed by the listener's hash code, e.g. "shoes" and 12345
        // give "shoes12345"; two searches with the same text and listener share a tag, and
        // cancelling that tag cancels both.
        final String tag = query + listener.hashCode();
        ApiJsonRequest req = new ApiJsonRequest(uriBuilder != null ? uriBuilder.toString() : endpoint,
                null,
                new ListenerWrapper(tag, listener),
                new ApiErrorListener(tag, callback));

        if (searchConfigName != null) {
            req.setSearchQuery(searchConfigName);
        }
        req.setTag(tag);

        if (uriBuilder != null) {
            // Stores the search text as the search query's keyword; bundle mode leaves the
            // keyword as it was.
            searchQuery.setKeyword(query);
        }

        ApiClient.getRequestQueue().add(req);
        searchRequestTags.add(tag);
        return tag;
    }

    /**
     * Appends to the given builder in place and returns it. appendQueryParameter percent-encodes
     * each value, and repeating a key such as filter adds another entry instead of replacing the
     * first.
     */
    private Uri.Builder buildSearchUrl(Uri.Builder uri, String query, int start, @Nullable Integer bundleStart, @Nullable String storeId, SearchQuery searchQuery) {
        uri.appendQueryParameter("merchantID", merchantId)
                .appendQueryParameter("group", group)
                .appendQueryParameter("productQuery", query)
                .appendQueryParameter("start", Integer.toString(start))
                .appendQueryParameter("limit", Integer.toString(searchQuery.pageSize));

        String sortOrder = searchQuery.getSortOrder().getValue();
        // An empty sort value means no sort parameter is sent.
        if (!sortOrder.isEmpty()) {
            uri.appendQueryParameter("sort", sortOrder);
        }

        if (bundleStart != null) {
            uri.appendQueryParameter("pbStart", Integer.toString(bundleStart));
        }

        // Each filter entry becomes its own filter=key:value parameter.
        for (Map.Entry<String, String> filter : searchQuery.getFilters().entries()) {
            uri.appendQueryParameter("filter", filter.getKey() + ":" + filter.getValue());
        }

        // If either bound is set, both are sent and the missing one is filled in, e.g. only a low
        // of 50 sends priceLow=50 and priceHigh=99999.
        if (searchQuery.getPriceLow().isPresent() || searchQuery.getPriceHigh().isPresent()) {
            uri.appendQueryParameter("priceLow", searchQuery.getPriceLow().or(0).toString());
            uri.appendQueryParameter("priceHigh", searchQuery.getPriceHigh().or(99999).toString());
        }

        if (storeId != null && !storeId.isEmpty()) {
            uri.appendQueryParameter("storeId", storeId);
        }

        String categoryId = searchQuery.getMasterCategory();
        // The master category is added as a filter only when the query has no category filter of
        // its own. The value goes through URLEncoder before appendQueryParameter applies its own
        // encoding, and an encoding exception means the filter is simply not added.
        if (!searchQuery.hasCategoryFilter() && !TextUtils.isEmpty(categoryId)) {
            try {
                uri.appendQueryParameter("filter", URLEncoder.encode("MerchantCategoryComponents:" + categoryId, "UTF-8"));
            } catch (Exception e) {
            }
        }

        return uri;
    }

    /**
     * Returns false and queues nothing when SessionCache reports no valid session; otherwise it
     * queues a GET and returns true. bundleId is sent as bundleIds, so a comma-separated list
     * fetches several bundles at once. Only a type equal to DISPLAY, in any case, is sent, and it
     * switches the call to the v2 endpoint; any other type is dropped.
     */
    public boolean fetchBundleDetails(String bundleId, String storeId, String type, final Response.Listener<JSONObject> listener, ApiCallback callback) {
        if (!SessionCache.hasValidSession()) {
            return false;
        }

        Map<String, String> params = new HashMap<>();

        if (storeId != null && !storeId.isEmpty()) {
            params.put("storeId", storeId);
        }
        params.put("bundleIds", bundleId);

        String endpoint = "v1/productbundledetails";

        if (!TextUtils.isEmpty(type) && "DISPLAY".equalsIgnoreCase(type)) {
            params.put("type", type);
            endpoint = "v2/productbundledetails";
        }

        // The built URL serves as the request tag and the error-listener tag, so identical
        // requests share one tag.
        String path = ApiClient.buildUrl(endpoint, params);
        Response.Listener<JSONObject> clientListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    listener.onResponse(null);
                } else {
                    listener.onResponse(response);
                }
            }
        };

        ApiJsonRequest req = new ApiJsonRequest(path,
                null,
                clientListener,
                new ApiErrorListener(path, callback));

        req.setTag(path);
        bundleRequestTags.add(path);

        ApiClient.getRequestQueue().add(req);
        return true;
    }

    /**
     * Requests productdetails for a single variant group id. The one JSON response becomes a
     * one-element Product2 list, or an empty list when it is null. This method always returns true
     * and, unlike fetchBundleDetails, does not check the session.
     */
    public boolean fetchVariantGroups(String productId, String searchConfigName, String storeId, final Response.Listener<List<Product2>> listener, ApiCallback callback) {
        Map<String, String> params = Maps.newHashMap();
        params.put("merchantID", merchantId);
        params.put("variantGroupID", productId);

        if (searchConfigName != null) {
            params.put("searchConfigName", searchConfigName);
        }

        if (storeId != null && !storeId.isEmpty()) {
            params.put("storeId", storeId);
        }

        final String path = ApiClient.buildUrl("productdetails", params);

        Response.Listener<JSONObject> clientListener = response -> {
            List<Product2> products = new ArrayList<>();
            if (response != null) {
                products.add(new Product2(response));
            }
            listener.onResponse(products);
        };

        ApiJsonRequest req = new ApiJsonRequest(path,
                null,
                clientListener,
                new ApiErrorListener(path, callback));

        req.setTag(path);

        ApiClient.getRequestQueue().add(req);
        variantRequestTags.add(path);
        return true;
    }

    /**
     * Joins the ids with commas, e.g. {"a","b"} sends productIDs=a,b. The request goes through
     * ApiClient.getJson, and the value getJson returns is recorded as this kind's tag.
     */
    public void fetchProductsById(String[] ids, String storeId, final Response.Listener<List<Product2>> listener, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();

        if (storeId != null && !storeId.isEmpty()) {
            params.put("storeId", storeId);
        }

        params.put("productIDs", Joiner.on(',').join(ids));

        productsByIdRequestTags.add(ApiClient.getJson("v1/productsbyid", false, params, "v1/productsbyid", response -> {
            try {
                // A response without a products array throws here, and the callback then receives
                // it as invalid JSON instead of the listener being called; a null listener or
                // callback is tolerated.
                JSONArray jsonArray = response.getJSONArray("products");
                List<Product2> products = new ArrayList<>();
                for (JSONObject productJson : JsonHelper.toJsonObjects(jsonArray)) {
                    products.add(new Product2(productJson));
                }

                if (listener != null) {
                    listener.onResponse(products);
                }
            } catch (JSONException e) {
                if (callback != null) {
                    callback.onServiceError(ApiResponse.invalidJson(response.toString()));
                }
            }
        }, callback));
    }

    /**
     * Cancels queued requests carrying this tag and removes the tag from all four sets; null does
     * nothing.
     */
    public void cancelRequests(@Nullable String requestTag) {
        if (requestTag != null) {
            ApiClient.getRequestQueue().cancelAll(requestTag);
            searchRequestTags.remove(requestTag);
            bundleRequestTags.remove(requestTag);
            variantRequestTags.remove(requestTag);
            productsByIdRequestTags.remove(requestTag);
        }
    }

    /**
     * Cancels each recorded bundle-details tag but leaves the tags in the set.
     */
    public void cancelBundleDetailRequests() {
        for (String tag : bundleRequestTags) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
    }

    public void cancelProductsByIdRequests() {
        for (String tag : productsByIdRequestTags) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Cancels every tag in all four sets without clearing any of them.
     */
    public void cancelAllRequests() {
        for (String tag : searchRequestTags) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
        for (String tag : bundleRequestTags) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
        for (String tag : variantRequestTags) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
        for (String tag : productsByIdRequestTags) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
    }
}
