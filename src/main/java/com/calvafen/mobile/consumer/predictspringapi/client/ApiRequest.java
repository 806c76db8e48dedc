/*
 * Generic Volley request that sends a JSON body and maps the JSON response onto responseClass with
 * Gson. Parsing first checks the text for the server's error envelope and, if found, fails with an
 * ApiException cause, so ApiErrorListener can tell service errors from network errors. Headers can
 * include the common API set, and an explicit session ID always takes precedence over the cached
 * one. deliverResponse passes the parsed object to the success listener.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoresResponseHeaders;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest<T> extends Request<T> {
    private static final AppLogger log = new AppLogger(ApiRequest.class);
    /**
     * Advertised for every request, including bodiless GETs.
     */
    private static final String BODY_CONTENT_TYPE = String
            .format("application/json; charset=%s", "utf-8");
    private static final Gson gson = new Gson();
    /**
     * JSON text to send, or null for no body.
     */
    private final String requestBody;
    private final Response.Listener<T> listener;
    private final Class<T> responseClass;
    private final boolean addCommonHeaders;
    /**
     * When present, overrides both the cached session token and any session header set by
     * addCommonHeaders.
     */
    private final Optional<String> sessionId;
    private final boolean keepSession;

    /**
     * Serializes a present requestObj with Gson right away, so later changes to that object are
     * not sent.
     */
    public ApiRequest(final int method, final String url, final Optional<Object> requestObj,
                      final Response.Listener<T> listener, final Response.ErrorListener errorListener,
                      final Class<T> responseClass, final boolean addCommonHeaders,
                      final Optional<String> sessionId, final boolean keepSession) {
        super(method, url, errorListener);
        if (requestObj.isPresent()) {
            requestBody = gson.toJson(requestObj.get());
        } else {
            requestBody = null;
        }
        this.listener = listener;
        this.responseClass = responseClass;
        this.addCommonHeaders = addCommonHeaders;
        this.sessionId = sessionId;
        this.keepSession = keepSession;
    }

    /**
     * Takes the body text verbatim, with no Gson step.
     */
    public ApiRequest(final int method, final String url, final String requestBody,
                      final Response.Listener<T> listener, final Response.ErrorListener errorListener,
                      final Class<T> responseClass, final boolean addCommonHeaders,
                      final Optional<String> sessionId, final boolean keepSession) {
        super(method, url, errorListener);
        this.requestBody = requestBody;
        this.listener = listener;
        this.responseClass = responseClass;
        this.addCommonHeaders = addCommonHeaders;
        this.sessionId = sessionId;
        this.keepSession = keepSession;
    }

    @Override
    protected void deliverResponse(final T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        try {
            final String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            try {
                log.debug("url\n" + getUrl());
                log.debug("\nHeaders::\n" + new Gson().toJson(getHeaders().keySet()));
                log.debug("\nBody\n" + requestBody);
                log.debug("\nResponse::\n\n");
                for (int i = 0; i < jsonString.length(); i += 1000) {
                    if (i + 1000 < jsonString.length())
                        log.debug(jsonString.substring(i, i + 1000));
                    else
                        log.debug(jsonString.substring(i, jsonString.length()));
                }
            } catch (Exception e) {
            }
            checkApiError(jsonString);

            final T object =
                    gson.fromJson(jsonString, responseClass);

            // Only model types that implement StoresResponseHeaders receive the raw HTTP headers.
            if (object instanceof StoresResponseHeaders) {
                ((StoresResponseHeaders)object).setResponseHeaders(response.headers);
            }

            // Cache headers are parsed so Volley's disk cache can follow the server's caching
            // rules.
            return Response
                    .success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (final UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (final JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (final ApiException e) {
            return Response.error(new VolleyError(e));
        }
    }

    /**
     * Parses the body a second time as ApiResponse. Gson returns null for an empty body, which
     * counts as no error, while a body with either ErrorCode or ErrorMessage throws. Malformed
     * JSON throws JsonSyntaxException, which the caller reports as ParseError.
     */
    private void checkApiError(final String responseBody) throws ApiException {
        ApiResponse response = gson.fromJson(responseBody, ApiResponse.class);
        if (response != null && response.hasError()) {
            throw new ApiException(response);
        }
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        return BODY_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            if (requestBody != null) {
                body = requestBody.getBytes("utf-8");
            }
        } catch (final UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    requestBody, "utf-8");
        }
        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        if (headers == null
                || headers.equals(Collections.<String, String>emptyMap())) {
            headers = new HashMap<String, String>();
        }

        if (addCommonHeaders) {
            ApiClient.addCommonHeaders(headers);
        }

        if (sessionId != null && sessionId.isPresent()) {
            headers.put("CalvaFen-SessionId", sessionId.get());
        } else if (SessionCache.hasValidSession()) {
            headers.put("CalvaFen-SessionId", SessionCache.getToken().get());
        }

        return headers;
    }
}
