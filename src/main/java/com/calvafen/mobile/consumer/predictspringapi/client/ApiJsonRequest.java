/*
 * JSON-object request whose parsing turns error envelopes into failures and copies the HTTP
 * response headers into the result. Headers are built per send. They include the common API
 * headers when the URL matched the API at construction, plus a search header when setSearchQuery
 * was called before queueing. Both constructors set a two-minute timeout with one retry, which
 * ApiClient's helpers may replace.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiJsonRequest extends JsonObjectRequest {

    private static final AppLogger log = new AppLogger(ApiJsonRequest.class);
    private static final Gson gson = new Gson();
    /**
     * Decided once from the URL, so a later change to developer settings does not alter it.
     */
    private final boolean isApiRequest;
    /**
     * Kept only for debug logging of the request.
     */
    private final JSONObject body;
    private String searchQuery;

    public ApiJsonRequest(final String url, final JSONObject jsonRequest,
                          final Response.Listener<JSONObject> listener,
                          final Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        body = jsonRequest;
        isApiRequest = ApiClient.isApiUrl(url);
        setRetryPolicy(new DefaultRetryPolicy(120000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public ApiJsonRequest(int method, final String url, final JSONObject jsonRequest,
                          final Response.Listener<JSONObject> listener,
                          final Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        isApiRequest = ApiClient.isApiUrl(url);
        body = jsonRequest;
        setRetryPolicy(new DefaultRetryPolicy(120000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void setSearchQuery(final String string) {
        this.searchQuery = string;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        final Response<JSONObject> superResponse = super.parseNetworkResponse(response);
        try {
            String str = superResponse.result.toString();
            log.debug("url\n" + getUrl());
            log.debug("\nHeaders::\n" + new Gson().toJson(getHeaders().keySet()));
            if (body != null) {
                log.debug("\nBody\n" + body);
            }
            log.debug("\nResponse::\n\n");
            // Logs in chunks of 1000 characters, so a 2500-character response logs as 0–1000,
            // 1000–2000 and 2000–2500. Any exception while logging is swallowed, so it cannot
            // block parsing.
            for (int i = 0; i < str.length(); i += 1000) {
                if (i + 1000 < str.length())
                    log.debug(str.substring(i, i + 1000));
                else
                    log.debug(str.substring(i, str.length()));
            }
        } catch (Exception e) {
        }

        final ApiResponse apiResponse = gson.fromJson(superResponse.result.toString(), ApiResponse.class);
        if (apiResponse.hasError()) {
            return Response.error(new VolleyError(new ApiException(apiResponse)));
        } else {
            JSONObject headers = new JSONObject();
            try {
                for (Map.Entry<String, String> header : response.headers.entrySet()) {
                    headers.put(header.getKey(), header.getValue());
                }
                superResponse.result.put("_RESPONSE_HEADERS", headers);
            } catch (JSONException e) {
                log.errorWithException("Failed to add response headers", e);
            }
        }

        return superResponse;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        if (headers == null
                || headers.equals(Collections.<String, String>emptyMap())) {
            headers = new HashMap<>();
        }

        if (isApiRequest) {
            ApiClient.addCommonHeaders(headers);
        }

        if (searchQuery != null) {
            headers.put("CalvaFen-Search", searchQuery);
        }

        return headers;
    }
}
