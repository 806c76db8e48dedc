/*
 * Builds the query parameters for the activemobileconfig GET and sends it through ApiClient.
 * merchantID and deviceOS are fixed at construction, while mobileConfigToken is set or dropped on
 * each send according to DevSettings.
 */
package com.calvafen.mobile.consumer.v2.mobileconfig;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.session.DevSettings;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONObject;

public class MobileConfigRequest
{
    private final HashMap<String, String> params = new HashMap<>();

    @Inject
    public MobileConfigRequest(String merchantId, boolean isTablet)
    {
        params.put("merchantID", merchantId);
        params.put("deviceOS", isTablet ? "ANDROID_TABLET" : "ANDROID");
    }

    public void send(Response.Listener<JSONObject> listener, ApiCallback callback)
    {
        // add mc token param
        if (DevSettings.getMcToken().isPresent()) {
            params.put("mobileConfigToken", DevSettings.getMcToken().get());
        }
        else if (params.get("mobileConfigToken") != null) {
            params.remove("mobileConfigToken");
        }

        ApiClient.getJson("activemobileconfig", true, params, "activemobileconfig",
                listener, callback);
    }
}
