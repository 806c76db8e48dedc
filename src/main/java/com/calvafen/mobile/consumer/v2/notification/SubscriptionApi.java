/*
 * Sends the notification subscription calls through ApiClient: a POST that registers a campaign id
 * and a GET of the current subscriptions. Each call passes its path again as a later ApiClient
 * argument and adds the returned tag to one shared set. Neither call supplies a session token;
 * both pass an absent Optional. Replies reach the caller only through the listener and callback.
 */
package com.calvafen.mobile.consumer.v2.notification;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class SubscriptionApi
{
    private final Set<String> requestTags = new HashSet<>();

    @Inject
    public SubscriptionApi()
    {
    }

    public void register(String campaignId, Response.Listener<RegisterSubscriptionResponse> listener, ApiCallback callback)
    {
        Map<String, Object> params = new HashMap<>();
        // The body map holds only the campaignId key.
        params.put("campaignId", campaignId);
        String tag = ApiClient.postObject("v2/notification/subscription/register", params, "v2/notification/subscription/register",
                listener, callback, RegisterSubscriptionResponse.class, true, Optional.absent(), false);
        requestTags.add(tag);
    }

    public void fetchSubscriptions(Response.Listener<SubscriptionsResponse> listener, ApiCallback callback)
    {
        // An empty parameter map is passed, so this call adds no query parameters of its own.
        String tag = ApiClient.getWithParams("v2/notification/subscription", new HashMap<>(), "v2/notification/subscription",
                                             listener, callback, SubscriptionsResponse.class, true, Optional.absent(), false);

        requestTags.add(tag);
    }
}
