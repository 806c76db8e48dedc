/*
 * Issues GET requests for city autocomplete and store lookups through the static ApiClient,
 * keeping the returned ids in three sets so cancelAll can cancel them together. Both store lookups
 * choose their endpoint the same way. With a productId they query v1/store and filter by pickup;
 * without one they query storesearch, scoped to the application's merchant id. The text search
 * sends a location string, while the nearby search sends coordinates.
 */
package com.calvafen.mobile.consumer.v2.location;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CityAutocompleteResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class StoreSearchService {
    /**
     * Ids from ApiClient, one set per request kind. Only cancelAll reads them, and nothing here
     * removes them.
     */
    private final Set<String> cityAutocompleteRequests = new HashSet<>();
    private final Set<String> storeSearchRequests = new HashSet<>();
    private final Set<String> nearbyStoreSearchRequests = new HashSet<>();

    @Inject
    public StoreSearchService() {}

    /**
     * For example, query "San" with numResults 5 sends prefix=San and limit=5 to the
     * cityautocomplete path, which also serves as the request tag.
     */
    public void requestCityAutocomplete(
            String query,
            int numResults,
            Response.Listener<CityAutocompleteResponse> successCallback,
            ApiCallback errorCallback
    ) {
        Map<String, String> params = new HashMap<>();
        params.put("prefix", query);
        params.put("limit", Integer.toString(numResults));

        String requestTag = "cityautocomplete";
        String requestId = ApiClient.getWithParams(
                requestTag,
                params,
                requestTag,
                successCallback,
                errorCallback,
                CityAutocompleteResponse.class,
                true,
                Optional.absent(),
                false
        );
        cityAutocompleteRequests.add(requestId);
    }

    /**
     * pickUp is read only when productId is non-null; with a null productId it has no effect.
     */
    public void requestStoreSearch(boolean pickUp, String query, String productId,
            Response.Listener<StoreSearchResponse> successCallback,
            ApiCallback errorCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("location", query);
        String url;
        // Product-scoped lookup: pickUp true with productId "P1" sends location,
        // shiptostoreonly=true and productId=P1 to v1/store.
        if (productId != null) {
            params.put("shiptostoreonly", pickUp ? "true" : "false");
            url = "v1/store";
            params.put("productId", productId);
        }
        else {
            // Without a product, the merchant id from the application instance replaces the
            // product filters.
            url = "storesearch";
            params.put("merchantID", CalvaFenApplication.getInstance().merchantId);
        }

        String requestId = ApiClient.getWithParams(
                url,
                params,
                url,
                successCallback,
                errorCallback,
                StoreSearchResponse.class,
                true,
                Optional.absent(),
                false
        );
        storeSearchRequests.add(requestId);
    }

    /**
     * Uses the same endpoint choice as requestStoreSearch, but gives the location as coordinates;
     * String.valueOf yields forms such as lat=40.7 and long=-74.0.
     */
    public void requestNearbyStores(boolean pickUp, double lat, double lng, String productId,
                                    Response.Listener<StoreSearchResponse> successCallback,
                                    ApiCallback errorCallback) {
        Map<String, String> params = new HashMap<>();
        String url;
        params.put("lat", String.valueOf(lat));
        params.put("long", String.valueOf(lng));
        if (productId != null) {
            params.put("shiptostoreonly", pickUp ? "true" : "false");
            url = "v1/store";
            params.put("productId", productId);
        }
        else {
            url = "storesearch";
            params.put("merchantID", CalvaFenApplication.getInstance().merchantId);
        }

        String requestId = ApiClient.getWithParams(
                url,
                params,
                url,
                successCallback,
                errorCallback,
                StoreSearchResponse.class,
                true,
                Optional.absent(),
                false
        );
        // Kept apart from text searches, though cancelAll treats both sets alike.
        nearbyStoreSearchRequests.add(requestId);
    }

    /**
     * Passes every id from all three sets to ApiClient.cancelAll; the sets keep their ids
     * afterwards.
     */
    public void cancelAll() {
        for (String requestId : cityAutocompleteRequests) {
            ApiClient.cancelAll(requestId);
        }
        for (String requestId : storeSearchRequests) {
            ApiClient.cancelAll(requestId);
        }
        for (String requestId : nearbyStoreSearchRequests) {
            ApiClient.cancelAll(requestId);
        }
    }
}
