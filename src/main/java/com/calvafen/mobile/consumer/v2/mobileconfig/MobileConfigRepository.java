/*
 * Fetches the active mobile config from the network, stores it in SharedPreferences and caches the
 * layouts it contains, falling back to the stored copy when the network call fails.
 * loadFromNetwork wraps the caller's listener so that each response is cached before the caller
 * sees it. On a network or service failure, if DevSettings holds an mc token the dev settings are
 * reset and the network load starts again. Otherwise loadFromCache reads the stored JSON. When
 * nothing usable is stored, the caller's callback gets onNetworkError with a null response.
 */
package com.calvafen.mobile.consumer.v2.mobileconfig;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.layout.LayoutManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.session.DevSettings;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.JsonHelper;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileConfigRepository
{
    private final AppLogger log = new AppLogger(MobileConfigRepository.class);
    private final MobileConfigRequest request;
    private final SharedPreferences preferences;

    @Inject
    public MobileConfigRepository(SharedPreferences preferences, MobileConfigRequest request)
    {
        this.request = request;
        this.preferences = preferences;
    }

    public void loadFromNetwork(final Response.Listener<JSONObject> listener, final ApiCallback callback)
    {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject configResponse)
            {
                handleConfig(configResponse);
            }

            public void handleConfig(JSONObject configResponse)
            {
                // Caching runs before the caller's listener, so the caller can already read the
                // stored config and layouts.
                cacheMobileConfig(configResponse);
                listener.onResponse(configResponse);
            }
        };

        ApiCallback networkCallback = new ApiCallback() {
            @Override
            public void onNetworkError(ApiResponse apiResponse)
            {
                onServiceError(apiResponse);
            }

            @Override
            public void onServiceError(ApiResponse apiResponse)
            {
                log.warn("Unable to load mobile config from network");

                // only load normally if we don't have a mc token. Otherwise clear the dev settings and make
                // the call again
                if (DevSettings.getMcToken().isPresent()) {
                    // The retry comes after resetDevSettings, so it goes to the cache on its next
                    // failure only if the reset clears the token.
                    DevSettings.resetDevSettings();
                    loadFromNetwork(listener, callback);
                }
                else {
                    // The cache path gets responseListener, not the caller's listener. A config
                    // read from the cache is therefore written back and its layouts cached again
                    // before the caller sees it.
                    loadFromCache(responseListener, callback);
                }
            }
        };

        request.send(responseListener, networkCallback);
    }

    public void loadFromCache(Response.Listener<JSONObject> listener, ApiCallback callback)
    {
        if (!preferences.contains("MobileConfig")) {
            // Null is passed as the ApiResponse, so callbacks must accept null here.
            callback.onNetworkError(null);
        }
        else {
            try {
                // The default value is not reached, since contains was checked just before. A
                // malformed stored string ends in the JSONException branch.
                String configJson = preferences.getString("MobileConfig", "invalid json because this should never happen");
                listener.onResponse(new JSONObject(configJson));
            }
            catch (JSONException e) {
                log.wtfWithException("Problem loading cached mobile config json", e);
                callback.onNetworkError(null);
            }
        }
    }

    public void cacheMobileConfig(JSONObject configResponse)
    {
        // commit writes synchronously. Both keys go in one edit, so HasAutoLogin is written from
        // the same config as the stored JSON.
        preferences.edit()
                .putString("MobileConfig", configResponse.toString())
                .putBoolean("HasAutoLogin", new MobileConfig(configResponse).isAutoLogin())
                .commit();

        try {
            log.debug("Caching layouts from mobile config");
            // A layout error is only logged; the preferences write above has already happened.
            cacheLayouts(configResponse);
        }
        catch (JSONException e) {
            log.logJsonError(configResponse, e);
        }
    }

    private void cacheLayouts(JSONObject configResponse) throws JSONException
    {
        // getJSONArray and getJSONObject throw when "MobileConfigLayout" or an entry's
        // "LayoutDetails" is missing. That ends the loop, so entries before the bad one stay
        // cached and later ones are skipped.
        JSONArray layoutsArray = configResponse.getJSONArray("MobileConfigLayout");
        LayoutManager manager = LayoutManager.getInstance();

        for (JSONObject layoutObj : JsonHelper.toJsonObjects(layoutsArray)) {
            manager.cacheLayout(layoutObj.getJSONObject("LayoutDetails"));
        }
    }
}
