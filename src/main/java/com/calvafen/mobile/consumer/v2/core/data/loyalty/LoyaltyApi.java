package com.calvafen.mobile.consumer.v2.core.data.loyalty;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;
import com.calvafen.mobile.consumer.session.SessionCache;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Sends the loyalty API requests and keeps their request ids so that they can be cancelled.
 */
public class LoyaltyApi {
    /**
     * Request ids are kept per kind only so cancelAll can cancel them; ids are never removed, so
     * these sets grow with every request.
     */
    private final Set<String> redeemRequests = new HashSet<>();
    private final Set<String> activityRequests = new HashSet<>();
    private final Set<String> profileRequests = new HashSet<>();
    private final Set<String> lookupRequests = new HashSet<>();

    @Inject
    public LoyaltyApi() {

    }

    /**
     * Fetches the API the current loyalty user activity
     * @param loyaltyId is used to determine the loyalty profile id
     * @param startMonth specifies from which month to retrieve loyalty txn activity from
     * @param fetchedCallback is called when the model has been fetched
     * @param errorCallback is called if any errors occur
     */
    public boolean requestActivity(final String loyaltyId, final int startMonth, final Response.Listener<LoyaltyActivityResponse> fetchedCallback, final ApiCallback errorCallback) {
        // Needs a valid session; otherwise nothing is sent and false is returned.
        if(!SessionCache.hasValidSession()) {
            return false;
        }

        // For loyaltyId "42" and startMonth 3 this builds
        // "v1/loyalty/customer/42/txnactivity?startMonth=3"; the id is inserted without URL
        // encoding.
        String url = String.format("v1/loyalty/customer/%s/txnactivity?startMonth=%d", loyaltyId, startMonth);
        // The url is also passed as the request's cache key.
        String request = ApiClient.sendRequest(
                Request.Method.GET,
                url,
                Optional.<Object>absent(),
                url,
                fetchedCallback,
                errorCallback,
                LoyaltyActivityResponse.class,
                true,
                SessionCache.getToken(),
                false);

        activityRequests.add(request);
        return true;
    }

    /**
     * Requests the redemption of loyalty points
     * @param loyaltyId is used to determine the loyalty profile id
     * @param params are the redemption parameters
     * @param fetchedCallback is called when the model has been updated
     * @param errorCallback is called if any errors occur
     */
    public boolean requestRedeem(final String loyaltyId, final Map<String, String> params, final Response.Listener<LoyaltyResponse> fetchedCallback, final ApiCallback errorCallback) {
        // Redemption needs a valid session; the configured loyalty id is not accepted in its
        // place.
        if(!SessionCache.hasValidSession()) {
            return false;
        }

        String url = String.format("v1/loyalty/customer/%s/redeem", loyaltyId);
        // The redeem parameters go through getWithParams, the same call used for the inbox GET.
        String request = ApiClient.getWithParams(
                url,
                params,
                url,
                fetchedCallback,
                errorCallback,
                LoyaltyResponse.class,
                true,
                SessionCache.getToken(),
                false);

        redeemRequests.add(request);
        return true;
    }

    /**
     * Fetches the API with the current loyalty user
     * @param loyaltyId is used to determine the loyalty profile id
     * @param fetchedCallback is called when the model has been fetched
     * @param errorCallback is called if any errors occur
     */
    public boolean requestLoyalty(final String loyaltyId, final Response.Listener<LoyaltyResponse> fetchedCallback, final ApiCallback errorCallback) {
        // Passes when either a session exists or a loyalty id is configured, so a profile can be
        // requested without signing in.
        if(!SessionCache.hasValidSession() && TextUtils.isEmpty(AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID)) ) {
            return false;
        }

        String url = String.format("v1/loyalty/customer/%s", loyaltyId);
        String request = ApiClient.sendRequest(
                Request.Method.GET,
                url,
                Optional.<Object>absent(),
                url,
                fetchedCallback,
                errorCallback,
                LoyaltyResponse.class,
                true,
                SessionCache.getToken(),
                false);

        profileRequests.add(request);
        return true;
    }

    /**
     * Looks up a loyalty profile
     * @param params are sent as the JSON body of the lookup
     * @param fetchedCallback is called when the model has been looked up
     * @param errorCallback is called if any errors occur
     */
    public boolean requestLookup(final Map<String, Object> params, final Response.Listener<LoyaltyProfileModel> fetchedCallback, final ApiCallback errorCallback) {
        // Sent without any session check, so this method always returns true.
        String url = "v1/loyaltyLookup";

        // The map becomes the POST body; a null map here relies on JSONObject's handling of null.
        JSONObject obj = new JSONObject(params);

        String requestId = ApiClient.sendRawRequest(
                Request.Method.POST,
                url,
                obj.toString(),
                url,
                fetchedCallback,
                errorCallback,
                LoyaltyProfileModel.class,
                true,
                SessionCache.getToken(),
                false);

        lookupRequests.add(requestId);
        return true;
    }

    /**
     * Cancels every id ever recorded, including requests that already finished.
     */
    public void cancelAll() {
        for(String requestId : profileRequests) {
            ApiClient.cancelAll(requestId);
        }
        for(String requestId : redeemRequests) {
            ApiClient.cancelAll(requestId);
        }
        for(String requestId : activityRequests) {
            ApiClient.cancelAll(requestId);
        }
        for(String requestId : lookupRequests) {
            ApiClient.cancelAll(requestId);
        }
    }

}
