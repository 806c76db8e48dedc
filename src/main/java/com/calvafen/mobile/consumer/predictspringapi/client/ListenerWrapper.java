/*
 * Success-listener decorator that logs the request tag when a response arrives and then forwards
 * the response. A null inner listener is allowed and simply ignores the result.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.util.AppLogger;

public class ListenerWrapper<T> implements Response.Listener<T> {

    private static final AppLogger log = new AppLogger("PSListenerWrapper");
    private final Response.Listener<T> listener;
    private final String tag;

    public ListenerWrapper(String tag, final Response.Listener<T> listener) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void onResponse(final T response) {
        log.debug("[" + tag + "] Response returned");
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
