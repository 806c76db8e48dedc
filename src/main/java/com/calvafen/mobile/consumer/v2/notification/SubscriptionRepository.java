/*
 * Caches the set of campaign ids the user is subscribed to and merges overlapping fetches into one
 * server request. The stale and loading flags drive this. A fetch while stale and not loading
 * starts the request, and a fetch while loading only queues its listener. The reply replaces the
 * id set and notifies each queued listener once. A successful subscribe adds its id without
 * refetching, and invalidate marks the cache stale so that the next fetch goes to the server.
 */
package com.calvafen.mobile.consumer.v2.notification;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class SubscriptionRepository
{
    /**
     * Listeners receive this same set object, so a later refresh or subscribe changes what they
     * hold.
     */
    private Set<String> campaignIds = new HashSet<>();
    private List<Response.Listener<Set<String>>> pendingListeners = new ArrayList<>();

    private final SubscriptionApi api;
    private boolean stale = true;
    private boolean loading = false;

    @Inject
    public SubscriptionRepository(SubscriptionApi api)
    {
        this.api = api;
    }

    public void subscribe(final String campaignId, final Response.Listener<RegisterSubscriptionResponse> listener, ApiCallback callback)
    {
        Response.Listener<RegisterSubscriptionResponse> successListener = response -> {
            // The id is added only in the success listener, so a failed register leaves the cache
            // as it was.
            campaignIds.add(campaignId);
            if (listener != null) {
                listener.onResponse(response);
            }
        };

        api.register(campaignId, successListener, callback);
    }

    public void fetchSubscriptions(Response.Listener<Set<String>> listener)
    {
        if (listener != null) {
            // Listeners wait in the pending list until the next notification, then are removed.
            pendingListeners.add(listener);
        }

        // When the cache is fresh, each queued listener is answered at once, including any left
        // from an earlier failed load. A null listener here answers no one, so waiting listeners
        // stay queued.
        if (!stale) {
            if (listener != null) {
                List<Response.Listener<Set<String>>> listeners = pendingListeners;
                pendingListeners = new ArrayList<>();
                for (Response.Listener<Set<String>> l : listeners) {
                    l.onResponse(campaignIds);
                }
            }
        }
        else {
            // A call while a request is in flight only queues its listener, which that request
            // answers when it returns.
            if (!loading) {
                loading = true;
                api.fetchSubscriptions(response -> {
                    stale = false;
                    loading = false;

                    // The cached ids are replaced by the server's list, so ids removed on the
                    // server are dropped.
                    campaignIds.clear();
                    for (Subscription s : response.getSubscriptions()) {
                        campaignIds.add(s.getCampaignId());
                    }

                    List<Response.Listener<Set<String>>> listeners = pendingListeners;
                    pendingListeners = new ArrayList<>();
                    for (Response.Listener<Set<String>> l : listeners) {
                        l.onResponse(campaignIds);
                    }
                }, new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse apiResponse)
                    {
                        // On failure, queued listeners are neither called nor dropped. They wait
                        // until a later fetch succeeds or finds the cache fresh.
                        invalidateSubscriptions();
                    }

                    @Override
                    public void onNetworkError(ApiResponse apiResponse)
                    {
                        invalidateSubscriptions();
                    }


                    private void invalidateSubscriptions()
                    {
                        invalidate();
                    }
                });
            }
        }
    }

    /**
     * Clearing loading lets the next fetch start a new request even while an earlier one has not
     * answered.
     */
    public void invalidate()
    {
        stale = true;
        loading = false;
    }
}
