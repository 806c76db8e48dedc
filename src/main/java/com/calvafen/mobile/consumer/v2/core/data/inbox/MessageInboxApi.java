/*
 * Sends the message inbox requests (status update, delete and fetch) to the API, each tied to the
 * device's installation id. Each request id returned by ApiClient goes into one of three sets, so
 * cancelAll can cancel them together. Status updates are fire-and-forget: the response listener is
 * empty and errors go to a plain ApiCallback. Delete and fetch hand the caller's listener and
 * error callback straight to ApiClient.
 */
package com.calvafen.mobile.consumer.v2.core.data.inbox;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MessageInboxGetResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MessageInboxUpdateResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Handles all interation's with the message inbox API.
 */
public class MessageInboxApi {

    /**
     * Parameter names for the status update body; the values come from the call's arguments and
     * DeviceRegistrar.
     */
    private final String NOTIFICATION_ID_KEY = "notificationId";
    private final String STATUS_KEY = "status";
    private final String INSTALLATION_ID_KEY = "installationId";

    /**
     * Request ids returned by ApiClient, one set per kind of request, and cancelAll walks all
     * three; a repeated id is kept once.
     */
    private Set<String> statusRequests = new HashSet<>();
    private Set<String> deleteRequests = new HashSet<>();
    private Set<String> fetchRequests = new HashSet<>();

    @Inject
    public MessageInboxApi() {
    }

    /**
     * Builds the body from the id, the status enum and the installation id and posts it. No caller
     * callback is taken, so the caller keeps any local model in step
     * (MessageInboxManager.updateStatus edits its cache before calling).
     */
    public void requestStatusUpdate(final String notificationId, final NotificationModel.MessageStatus status) {
        Map<String, Object> params = new HashMap<>();
        params.put(NOTIFICATION_ID_KEY, notificationId);
        params.put(STATUS_KEY, status);
        params.put(INSTALLATION_ID_KEY, DeviceRegistrar.getInstallationId());

        String requestId = ApiClient.postObject(
                "v1/message/status",
                params,
                "v1/message/status",
                new Response.Listener<MessageInboxUpdateResponse>() {
                    @Override
                    public void onResponse(MessageInboxUpdateResponse response) {
                    }
                },
                new ApiCallback(),
                MessageInboxUpdateResponse.class,
                true,
                Optional.<String>absent(),
                false);

        statusRequests.add(requestId);
    }

    public void requestDelete(final List<String> notificationIds, final Response.Listener<MessageInboxUpdateResponse> listener, final ApiCallback errorCallback) {
        // Each id is followed by a comma, so ids "a" and "b" give "a,b," in the query, and an
        // empty list gives an empty notificationId value.
        StringBuilder sb = new StringBuilder();
        for(String aNotificationId : notificationIds) {
            sb.append(aNotificationId).append(',');
        }

        String url = String.format("v1/message?installationId=%s&notificationId=%s", DeviceRegistrar.getInstallationId(), sb.toString());
        String requestId = ApiClient.sendRequest(
                Request.Method.DELETE,
                url,
                Optional.<Object>absent(),
                url,
                listener,
                errorCallback,
                MessageInboxUpdateResponse.class,
                true,
                Optional.<String>absent(),
                false);

        deleteRequests.add(requestId);
    }

    public void requestInbox(final Response.Listener<MessageInboxGetResponse> listener, final ApiCallback errorCallback) {
        // The only query value is the installation id; an empty parameter map is passed.
        String url = String.format("/v1/messages?installationId=%s", DeviceRegistrar.getInstallationId());
        String requestId = ApiClient.getWithParams(url, new HashMap<String, String>(), url, listener, errorCallback, MessageInboxGetResponse.class, true, Optional.<String>absent(), false);
        fetchRequests.add(requestId);
    }

    /**
     * Cancels every request id recorded so far in the three sets through ApiClient.cancelAll.
     */
    public void cancelAll() {
        for(String requestId : statusRequests) {
            ApiClient.cancelAll(requestId);
        }
        for(String requestId : deleteRequests) {
            ApiClient.cancelAll(requestId);
        }
        for(String requestId : fetchRequests) {
            ApiClient.cancelAll(requestId);
        }
    }
}
