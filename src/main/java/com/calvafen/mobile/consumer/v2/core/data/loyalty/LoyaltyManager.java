/*
 * Links the loyalty requests of LoyaltyApi to the loyalty profile stored on the application.
 * fetchLoyalty picks a loyalty id and sends the profile request. When the response carries a
 * profile, it refills the injected rewards list and stores the profile, which fetchActivity later
 * reads for its id. Redemption and lookup convert or default their arguments and pass results on
 * to the caller's listener. Each method returns the boolean from LoyaltyApi, and false means no
 * request was sent.
 */
package com.calvafen.mobile.consumer.v2.core.data.loyalty;

import android.text.TextUtils;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * This is the central access point to interacting with a user's loyalty profile.
 * A fetched profile replaces the cached rewards list and the application's loyalty profile.
 */
public class LoyaltyManager {

    /*************************************************************************************
     * Common class level objects
     ************************************************************************************/

    private static final AppLogger logger = new AppLogger(LoyaltyManager.class);

    /*************************************************************************************
     * Member variables
     ************************************************************************************/
    private final LoyaltyApi loyaltyApi;
    /**
     * Injected list whose contents fetchLoyalty replaces in place, so every holder of this same
     * list sees the new rewards.
     */
    private final List<LoyaltyRewardsModel> rewards;


    /*************************************************************************************
     * Methods
     ************************************************************************************/

    @Inject
    public LoyaltyManager(final LoyaltyApi api, final List<LoyaltyRewardsModel> rewards) {
        this.loyaltyApi = api;
        this.rewards = rewards;
    }

    /**
     * Fetches the loyalty profile from the API.
     * @param fetchedCallback a callback to handle the returned model
     * @param errorCallback a callback to handle errors
     *
     */
    public boolean fetchLoyalty(Response.Listener<LoyaltyResponse> fetchedCallback, ApiCallback errorCallback) {
        Optional<LoyaltyProfileModel> profileOptional = CalvaFenApplication.getInstance().getLoyaltyProfile();
        String loyaltyId;
        // The id comes from the stored profile if that id is non-empty, else from the configured
        // LOYALTY_ID, else it is an empty string. LoyaltyApi returns false without sending only
        // when there is no valid session and no configured id.
        if(profileOptional.isPresent() && !TextUtils.isEmpty(profileOptional.get().getLoyaltyId())) {
            // get loyalty id from the stored profile
            loyaltyId = profileOptional.get().getLoyaltyId();
        } else if(!TextUtils.isEmpty(AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID))) {
            // fall back to the configured loyalty id
            loyaltyId = AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID);
        } else {
            loyaltyId = "";
        }
        if(errorCallback == null) {
            // prevent NPE
            errorCallback = new ApiCallback();
        }

        Response.Listener<LoyaltyResponse> internalListener = new Response.Listener<LoyaltyResponse>() {
            @Override
            public void onResponse(LoyaltyResponse response) {
                LoyaltyProfileModel loyalty = response.getLoyaltyProfile();
                // A response without a profile leaves the rewards and the stored profile
                // unchanged, but it is still passed to fetchedCallback.
                if(loyalty != null) {
                    // Clearing first stops rewards of an earlier profile from mixing with the new
                    // ones.
                    rewards.clear();
                    rewards.addAll(loyalty.getRewardsList());
                    CalvaFenApplication.getInstance().setLoyaltyProfile(Optional.of(response.getLoyaltyProfile()));
                }
                if(fetchedCallback != null) {
                    fetchedCallback.onResponse(response);
                }
            }
        };
        return loyaltyApi.requestLoyalty(loyaltyId, internalListener, errorCallback);
    }


    /**
     * Fetches the loyalty activity from the API.
     * @param startMonth determines the month from which to fetch the activity from
     * @param fetchedCallback a callback to handle the returned model
     * @param errorCallback a callback to handle errors
     *
     */
    public boolean fetchActivity(final int startMonth, final Response.Listener<LoyaltyActivityResponse> fetchedCallback, final ApiCallback errorCallback) {
        logger.info("getting user loyalty activity");

        final Optional<LoyaltyProfileModel> loyaltyProfileOptional = CalvaFenApplication.getInstance().getLoyaltyProfile();

        // With no stored profile, such as one saved by fetchLoyalty, no request is sent and false
        // is returned. LoyaltyApi also returns false when there is no valid session.
        if(!loyaltyProfileOptional.isPresent()) {
            return false;
        }

        Response.Listener<LoyaltyActivityResponse> internalListener = new Response.Listener<LoyaltyActivityResponse>() {
            @Override
            public void onResponse(LoyaltyActivityResponse response) {
                // fetchedCallback is called without a null check, so callers must pass one.
                fetchedCallback.onResponse(response);
            }
        };
        return loyaltyApi.requestActivity(loyaltyProfileOptional.get().getLoyaltyId(), startMonth, internalListener, errorCallback);
    }

    public boolean redeemPoints(final String loyaltyId,
                                final Map<String, Object> params,
                                final Response.Listener<LoyaltyResponse> fetchedCallback, ApiCallback errorCallback) {
        logger.info("redeeming loyalty points");

        // For null or empty input parsedParams stays null, and that null is handed to LoyaltyApi
        // as the request parameters.
        Map<String, String> parsedParams = null;
        if(params != null && !params.isEmpty()) {
            parsedParams = new HashMap<>();
            // request parameters are sent as strings; null values are skipped
            for(Map.Entry<String, Object> entry : params.entrySet()) {
                if(entry.getValue() != null) {
                    // Values become strings via toString; for example {points: 500, note: null}
                    // gives {points: "500"}.
                    parsedParams.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        // Here too fetchedCallback must be non-null, and errorCallback is passed on as given, null
        // included.
        Response.Listener<LoyaltyResponse> internalCallback = response -> fetchedCallback.onResponse(response);
        return loyaltyApi.requestRedeem(loyaltyId, parsedParams, internalCallback, errorCallback);
    }

    public boolean lookupLoyalty(final Map<String, Object> lookupParams, final Response.Listener<LoyaltyProfileModel> listener, final ApiCallback errorCallback) {
        ApiCallback callback = errorCallback;
        // A missing error callback is replaced with a plain ApiCallback here, which redeemPoints
        // does not do.
        if(callback == null) {
            callback = new ApiCallback();
        }

        Response.Listener<LoyaltyProfileModel> internalListener = new Response.Listener<LoyaltyProfileModel>() {
            @Override
            public void onResponse(LoyaltyProfileModel response) {
                if(listener != null) {
                    listener.onResponse(response);
                }
            }
        };

        // LoyaltyApi sends the lookup params as a JSON POST body with the session token and
        // returns true.
        return loyaltyApi.requestLookup(lookupParams, internalListener, callback);
    }

    /**
     * Cancels all outstanding loyalty requests.
     */
    public void cancelAll() {
        // Cancels every profile, redeem, activity and lookup request recorded by LoyaltyApi.
        loyaltyApi.cancelAll();
    }
}
