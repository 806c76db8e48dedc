/*
 * Keeps one cached inbox response and routes callers through it. fetchInbox answers from the cache
 * when it is fresh; otherwise it queues the caller's listener and starts at most one
 * MessageInboxApi request, unless forced. The cache starts stale, turns fresh after a successful
 * fetch and turns stale again after an error. Status changes and deletions edit the cached
 * messages and unread count in place, so holders of the cached response see the changes, and send
 * the matching request.
 */
package com.calvafen.mobile.consumer.v2.core.data.inbox;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MessageInboxGetResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MessageInboxUpdateResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * Manages the Message inbox.
 */
public class MessageInboxManager {

    private final MessageInboxApi api;
    /**
     * Last successful inbox response; null until the first fetch succeeds, then edited in place by
     * updateStatus and deleteNotifications.
     */
    private MessageInboxGetResponse cachedResponse = null;
    /**
     * Listeners waiting for the in-flight fetch; all of them are called on the next successful
     * response and the list is then cleared.
     */
    private List<Response.Listener<MessageInboxGetResponse>> pendingListeners = new ArrayList<>();
    /**
     * True until a fetch succeeds and again after a fetch fails; while it is true, every
     * fetchInbox call takes the network path.
     */
    private boolean stale = true;
    /**
     * Set while a fetch is in flight, so a non-forced call only queues its listener and does not
     * start another request.
     */
    private boolean loading = false;

    @Inject
    public MessageInboxManager(final MessageInboxApi api) {
        this.api = api;
    }

    public void fetchInbox(boolean force, final Response.Listener<MessageInboxGetResponse> fetchInboxListener, final ApiCallback errorCallback) {
        // Example: call A with stale data starts a request. Call B arrives before the response,
        // sees loading is true, and only adds its listener. The one response then answers both.
        // Force skips both checks and always sends a new request.
        if(stale || force) {
            if(fetchInboxListener != null) {
                pendingListeners.add(fetchInboxListener);
            }
            if(!loading || force) {
                loading = true;
                Response.Listener<MessageInboxGetResponse> internalListener = new Response.Listener<MessageInboxGetResponse>() {
                    @Override
                    public void onResponse(MessageInboxGetResponse response) {
                        // The cache and flags are set before the listeners run, so a listener that
                        // calls fetchInbox again is answered synchronously from the cache.
                        cachedResponse = response;
                        stale = false;
                        loading = false;
                        for(Response.Listener<MessageInboxGetResponse> aListener : pendingListeners) {
                            aListener.onResponse(response);
                        }
                        // Cleared only after the loop, so each queued listener is answered once by
                        // this response.
                        pendingListeners.clear();
                    }
                };
                ApiCallback internalErrorCallback = new ApiCallback(){
                    @Override
                    public void onServiceError(ApiResponse error) {
                        handleError(error);

                    }

                    @Override
                    public void onNetworkError(ApiResponse error) {
                        handleError(error);

                    }

                    private void handleError(ApiResponse error) {
                        // On error loading ends and the data stays stale, so the next call
                        // refetches. Pending listeners are not called or cleared; they are
                        // answered by the next successful response.
                        loading = false;
                        stale = true;
                        if(errorCallback != null) {
                            // Both service and network errors reach the caller as onNetworkError.
                            // Only the callback of the call that started this request is told.
                            errorCallback.onNetworkError(error);
                        }
                    }
                };
                api.requestInbox(internalListener, internalErrorCallback);
            }
        }
        else if(fetchInboxListener != null && cachedResponse != null) {
          // A fresh cache answers synchronously; a null listener gets nothing.
          fetchInboxListener.onResponse(cachedResponse);
        }
    }

    public void updateStatus(final String notificationId, final NotificationModel.MessageStatus status) {
        // The cached message is changed before the request is sent and is not changed back if the
        // request fails. With no cache, only the request is sent.
        if(cachedResponse != null) {
            // Update local model
            for(NotificationModel model : cachedResponse.getMessages()) {
                // Ids match case-insensitively, and only the first match is changed.
                if(notificationId.equalsIgnoreCase(model.getNotificationId())) {
                    model.setStatus(status);
                    break;
                }
            }
            // Update unread cache
            if(NotificationModel.MessageStatus.READ == status) {
                // READ lowers and UNREAD raises the cached unread count by one; any other status
                // leaves the count alone.
                cachedResponse.setUnread(cachedResponse.getUnreadCount() - 1);
            }
            else if(NotificationModel.MessageStatus.UNREAD == status) {
                cachedResponse.setUnread(cachedResponse.getUnreadCount() + 1);
            }
        }

        // Make the request
        api.requestStatusUpdate(notificationId, status);
    }

    public void deleteNotifications(final List<String> notificationIds, final Response.Listener<Void> successfulCallback, final ApiCallback errorCallback) {
        Response.Listener<MessageInboxUpdateResponse> internalCallback = new Response.Listener<MessageInboxUpdateResponse>() {
            @Override
            public void onResponse(MessageInboxUpdateResponse response) {
                // Update local model
                if(cachedResponse != null) {
                    // Remove all matching messages from cache
                    for(String aNotificationId : notificationIds) {
                        // A fresh iterator scans all messages for each requested id, removing
                        // every match and lowering the unread count for each unread one removed.
                        // For example, deleting two unread messages takes a count of 5 to 3.
                        Iterator<NotificationModel> messageIterator = cachedResponse.getMessages().iterator();
                        while (messageIterator.hasNext()) {
                            NotificationModel model = messageIterator.next();
                            if(aNotificationId.equalsIgnoreCase(model.getNotificationId())) {
                                if (model.isUnread()) {
                                    cachedResponse.setUnread(cachedResponse.getUnreadCount() - 1); // decrease the count on local model
                                }
                                messageIterator.remove();
                            }
                        }
                    }
                }
                if(successfulCallback != null) {
                    // The cache is pruned on any response before the status is checked. A status
                    // of "success", in any case, calls successfulCallback with null; anything else
                    // calls errorCallback.onServiceError(null). Either call happens only when a
                    // success callback was given.
                    if("success".equalsIgnoreCase(response.getStatus())) {
                        successfulCallback.onResponse(null);
                    }
                    else {
                        if(errorCallback != null) {
                            errorCallback.onServiceError(null);
                        }
                    }
                }
            }
        };

        ApiCallback internalErrorCallback = new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse error) {
                // The base ApiCallback handler runs first and the caller is told after; the cache
                // is left unchanged on failure.
                super.onServiceError(error);
                if(errorCallback != null) {
                    errorCallback.onServiceError(error);
                }
            }

            @Override
            public void onNetworkError(ApiResponse error) {
                super.onNetworkError(error);
                if(errorCallback != null) {
                    errorCallback.onNetworkError(error);
                }
            }
        };

        api.requestDelete(notificationIds, internalCallback, internalErrorCallback);
    }


    /**
     * Wraps the single id in a list and takes the same delete path.
     */
    public void deleteNotification(final String notificationId, final Response.Listener<Void> successfulCallback, final ApiCallback errorCallback) {
        List<String> notificationIds = new ArrayList<>();
        notificationIds.add(notificationId);
        deleteNotifications(notificationIds, successfulCallback, errorCallback);
    }

    /**
     * Cancels the requests recorded by MessageInboxApi; the cache, flags and pending listeners are
     * not touched here.
     */
    public void cancelAll() {
        api.cancelAll();
    }
}
