package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import java.util.Map;

/**
 * This interface allows Responses to set the response headers returned by the server onto their
 * objects.
 */
public interface StoresResponseHeaders {

    /**
     * Lets a response object receive the server's response headers as a name-to-value map.
     */
    void setResponseHeaders(final Map<String, String> responseHeader);
}
