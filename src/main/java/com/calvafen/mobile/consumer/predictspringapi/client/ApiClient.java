/*
 * Static entry point that owns the app's single Volley request queue and image loader, and builds
 * API calls on top of them. initialize must run first, because getRequestQueue and getImageLoader
 * throw IllegalStateException until it has. The newer send methods resolve the base URL from
 * developer settings and may append the storeAssociate flag. They then wrap the success listener
 * in ListenerWrapper and the callback in ApiErrorListener, and pass the request to addRequest,
 * which tags it, sets its retry policy and queues it. The returned tag lets callers cancel the
 * request through cancelAll, and the request classes call addCommonHeaders back when they build
 * their headers.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.session.DevSettings;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Package-visible so ApiErrorListener can log through the same logger.
     */
    static final AppLogger log = new AppLogger(ApiClient.class);
    /**
     * Both are set only by initialize and stay null until then, which the getters turn into
     * IllegalStateException.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private ApiClient() {
    }

    public static String getLocalIpAddress() {
        try {
            final Enumeration<NetworkInterface> networkInterfaces =
                    NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                final NetworkInterface networkInterface = networkInterfaces.nextElement();
                final Enumeration<InetAddress> addrs = networkInterface.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    final InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (final SocketException e) {
            // Ignore Exception
        }

        return "0.0.0.0";
    }

    /**
     * Builds the request queue over a 50 MB disk cache in a "volley" folder under the app cache
     * and starts its dispatcher threads. It then builds the image loader, which shares that queue.
     * Calling it again replaces both static references.
     */
    public static void initialize(final Context context) {
        final File cacheDir = new File(context.getCacheDir(), "volley");
        final Network network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, 50 * 1024 * 1024), network);
        requestQueue.start();

        final int memClass = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Maximum number of cached bitmaps scales with the memory class.
        final int cacheSize = memClass / 6;
        // Bitmaps are keyed by whatever key string ImageLoader passes in. Once the count limit is
        // reached, the least recently used bitmap is evicted.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize);

            @Override
            public Bitmap getBitmap(final String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(final String url, final Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * The dev token takes precedence over staging mode: with both set, each "cloudservices"
     * occurrence in the configured backend URL becomes "dev". With neither set, the configured URL
     * is returned unchanged. It is evaluated on every call, so toggling a setting affects the next
     * request built.
     */
    public static String getBaseUrl() {
        String url;
        if (DevSettings.isPsDevToken()) {
            url = AppConfig.getValue(AppConfig.ConfigKey.URL_BACKEND).replace("cloudservices",
                    "dev");
        } else if (DevSettings.isStagingMode()) {
            url = AppConfig.getValue(AppConfig.ConfigKey.URL_BACKEND).replace("cloudservices",
                    "staging");
        } else {
            url = AppConfig.getValue(AppConfig.ConfigKey.URL_BACKEND);
        }
        return url;
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        }
        return imageLoader;
    }

    /**
     * A null tag is skipped rather than passed to Volley, whose cancelAll rejects null tags.
     */
    public static void cancelAll(String tag) {
        if (tag != null) {
            getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Copies each map entry into a JSON object as a string value and sends it through postJson.
     * When the flag is on, it adds storeAssociate as the string "true" in the body rather than in
     * the URL. If any put fails, the error is logged and nothing is sent.
     */
    @Deprecated
    public static void postParams(String tag, Map<String, String> params, final String path,
                                  final Response.Listener<JSONObject> success) {
        log.debug("JSON{} POST");
        JSONObject jsonParams = new JSONObject();
        try {
            for (String key : params.keySet()) {
                jsonParams.put(key, params.get(key));
            }
            if (AppConfig.isNeverEnabled()) {
                jsonParams.put("storeAssociate", "true");
            }
        } catch (JSONException e) {
            log.wtfWithException("Error while adding JSON params", e);
            return;
        }

        postJson(tag, jsonParams, path, success);
    }

    /**
     * Uses the body-only ApiJsonRequest constructor, so Volley picks POST for a non-null body and
     * GET for null. The error listener has no callback, so failures only reach the auto-relogin
     * path and are otherwise dropped. Setting the retry policy here replaces the constructor's
     * single retry with none.
     */
    @Deprecated
    public static void postJson(String tag, JSONObject jsonParams, final String url,
                                final Response.Listener<JSONObject> success) {
        log.debug("JSON{} POST");
        final String requestUrl = getBaseUrl() + url;
        log.debug(requestUrl);

        ApiJsonRequest jsonRequest =
                new ApiJsonRequest(requestUrl, jsonParams, new ListenerWrapper(tag, success),
                        new ApiErrorListener(tag, null));
        jsonRequest.setTag(tag);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 0.0F));
        getRequestQueue().add(jsonRequest);
    }

    /**
     * Like postJson, but failures are reported to callback. It queues through addRequest, so it
     * gets the shared tag and retry policy.
     */
    @Deprecated
    public static void postJsonWithCallback(String tag, JSONObject jsonParams, final String url,
                                            final Response.Listener<JSONObject> success,
                                            final ApiCallback callback) {
        String requestUrl = getBaseUrl() + url;
        // Chooses '&' when the path already carries a query string; otherwise the flag starts one
        // with '?'.
        if (AppConfig.isNeverEnabled()) {
            // A path of "/cart?id=7" ends up as "/cart?id=7&storeAssociate=true". Only the path is
            // checked for '?', not the base URL.
            if (url.contains("?")) {
                requestUrl += "&storeAssociate=true";
            } else {
                requestUrl += "?storeAssociate=true";
            }
        }
        log.debug(requestUrl);

        ApiJsonRequest jsonRequest =
                new ApiJsonRequest(requestUrl, jsonParams, new ListenerWrapper(tag, success),
                        new ApiErrorListener(tag, callback));
        addRequest(tag, jsonRequest);
    }

    /**
     * Sends body as a PUT. Optional.of rejects a null body with NullPointerException, so bodiless
     * calls must go through getWithParams or sendRequest with an absent body.
     */
    public static <T> String sendObject(final String tag, final Object body, final String url,
                                        final Response.Listener<T> success, final ApiCallback callback,
                                        final Class<T> responseClass, final boolean addHeaders,
                                        final Optional<String> sessionId, final boolean keepSession) {
        return sendRequest(Request.Method.PUT, tag, Optional.of(body), url, success, callback,
                responseClass, addHeaders, sessionId, keepSession);
    }

    /**
     * Same as sendObject, but sent as a POST.
     */
    public static <T> String postObject(final String tag, final Object body, final String url,
                                        final Response.Listener<T> success, final ApiCallback callback,
                                        final Class<T> responseClass, final boolean addHeaders,
                                        final Optional<String> sessionId, final boolean keepSession) {
        return sendRequest(Request.Method.POST, tag, Optional.of(body), url, success, callback,
                responseClass, addHeaders, sessionId, keepSession);
    }

    /**
     * The encoded query is appended before sendRequest sees the path, so a non-empty map makes its
     * '?' check choose '&'. For example, {q="red shoe"} on "/search" gives
     * "/search?q=red+shoe&storeAssociate=true" when the flag is on.
     */
    public static <T> String getWithParams(String tag, Map<String, String> params, String url,
                                           final Response.Listener<T> success, final ApiCallback callback,
                                           final Class<T> responseClass, final boolean addHeaders,
                                           final Optional<String> sessionId, final boolean keepSession) {
        url += encodeParams(params);
        return sendRequest(Request.Method.GET, tag, Optional.<Object>absent(), url, success, callback,
                responseClass, addHeaders, sessionId, keepSession);
    }

    /**
     * A present body is serialized with Gson inside ApiRequest. The returned string is the tag,
     * for use with cancelAll.
     */
    public static <T> String sendRequest(final int method, final String tag,
                                         final Optional<Object> body, final String url,
                                         final Response.Listener<T> success,
                                         final ApiCallback callback, final Class<T> responseClass,
                                         final boolean addHeaders, final Optional<String> sessionId,
                                         final boolean keepSession) {
        // Same storeAssociate rule as postJsonWithCallback: '&' only when the path already
        // contains '?'.
        String requestUrl = getBaseUrl() + url;
        if (AppConfig.isNeverEnabled()) {
            if (url.contains("?")) {
                requestUrl += "&storeAssociate=true";
            } else {
                requestUrl += "?storeAssociate=true";
            }
        }
        ApiRequest<T> request =
                new ApiRequest<T>(method, requestUrl, body, new ListenerWrapper<>(tag, success),
                        new ApiErrorListener(tag, callback), responseClass, addHeaders, sessionId,
                        keepSession);

        return addRequest(tag, request);
    }

    /**
     * Like sendRequest, but the body string is sent verbatim instead of being Gson-serialized,
     * which suits callers that already hold JSON text.
     */
    public static <T> String sendRawRequest(final int method, final String tag, final String body,
                                            final String url, final Response.Listener<T> success,
                                            final ApiCallback callback,
                                            final Class<T> responseClass, final boolean addHeaders,
                                            final Optional<String> sessionId,
                                            final boolean keepSession) {
        String requestUrl = getBaseUrl() + url;
        if (AppConfig.isNeverEnabled()) {
            if (url.contains("?")) {
                requestUrl += "&storeAssociate=true";
            } else {
                requestUrl += "?storeAssociate=true";
            }
        }
        ApiRequest<T> request =
                new ApiRequest<T>(method, requestUrl, body, new ListenerWrapper<>(tag, success),
                        new ApiErrorListener(tag, callback), responseClass, addHeaders, sessionId,
                        keepSession);

        return addRequest(tag, request);
    }

    /**
     * Tags the request so cancelAll(tag) reaches it, then sets a 120-second timeout with no
     * retries and no backoff before queueing. Because it is applied last, this policy overrides
     * whatever the request's constructor chose, such as ApiJsonRequest's single retry.
     */
    public static String addRequest(final String tag, final Request<?> request) {
        log.debug(String.format("[%s] %s: %s", tag, methodName(request), request.getUrl()));
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 0.0F));
        getRequestQueue().add(request);

        return tag;
    }

    /**
     * Used only as a log label; methods not listed, such as HEAD or PATCH, print as UNKNOWN.
     */
    private static String methodName(final Request<?> request) {
        switch (request.getMethod()) {
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.GET:
                return "GET";
            case Request.Method.DEPRECATED_GET_OR_POST:
                return "GET_OR_POST";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Sends a GET built by buildUrl and bypasses addRequest, so the ApiJsonRequest constructor's
     * one-retry policy stays in effect. When stopPreviousRequest is true, earlier requests with
     * the same tag are cancelled before this one is tagged and queued; otherwise the request
     * carries no tag.
     */
    @Deprecated
    public static String getJson(final String tag, boolean stopPreviousRequest,
                                 final Map<String, String> params, final String path,
                                 final Response.Listener<JSONObject> success,
                                 final ApiCallback callback) {

        log.debug("JSON{} GET");
        final String url = buildUrl(path, params);
        log.debug(url);

        ApiJsonRequest jsonRequest =
                new ApiJsonRequest(Request.Method.GET, url, null, new ListenerWrapper(tag, success),
                        new ApiErrorListener(tag, callback));
        if (stopPreviousRequest) {
            log.debug("Cancelling previous <" + tag + ">");
            getRequestQueue().cancelAll(tag);
            jsonRequest.setTag(tag);
        }
        getRequestQueue().add(jsonRequest);
        return tag;
    }

    /**
     * Joins the base URL, the path and the query from encodeParams; a null or empty map adds
     * nothing.
     */
    public static String buildUrl(String path, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(getBaseUrl());

        urlBuilder.append(path);

        if (params != null) {
            urlBuilder.append(encodeParams(params));
        }

        return urlBuilder.toString();
    }

    /**
     * Substring match against the current base URL or the search URL. ApiJsonRequest calls it once
     * at construction to decide whether to attach the common headers.
     */
    static boolean isApiUrl(final String url) {
        return url.contains(getBaseUrl()) ||
                url.contains(AppConfig.getValue(AppConfig.ConfigKey.URL_SEARCH));
    }

    /**
     * Multimaps.forMap gives a view in which each key maps to exactly one value.
     */
    private static String encodeParams(final Map<String, String> params) {
        return params == null ? "" : buildQueryString(Multimaps.forMap(params));
    }

    /**
     * Keys are written as they are, while each value is form-encoded in UTF-8, so spaces become
     * '+'. A key with several values repeats: {size=[S, M L]} gives "?size=S&size=M+L". Pair order
     * follows the multimap's key iteration, and null or empty input returns an empty string with
     * no '?'.
     */
    public static String buildQueryString(Multimap<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        final StringBuilder paramsBuilder = new StringBuilder().append("?");
        final List<String> list = Lists.newArrayListWithCapacity(params.size());
        for (String key : params.keySet()) {
            final Collection<String> values = params.get(key);
            for (String value : values) {
                try {
                    list.add(key + "=" + URLEncoder.encode(value, "UTF-8"));
                } catch (final UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch cannot be reached in
                    // practice.
                    throw new IllegalStateException(); // should not happen
                }
            }
        }
        final String paramsString = paramsBuilder.append(Joiner.on('&').join(list)).toString();
        return paramsString;
    }

    /**
     * Fills the given map in place, so the map must be mutable, and overwrites any entries with
     * the same names. Locale, region, API key, merchant ID and the first-login flag are always
     * set. The installation ID is added only when known, and the session ID and pipe-joined
     * customer groups only with a valid session.
     */
    public static void addCommonHeaders(final Map<String, String> headers) {
        CalvaFenApplication app = CalvaFenApplication.getInstance();
        headers.put("CalvaFen-Locale", app.getLocale());
        headers.put("CalvaFen-Region", app.getRegionCode());
        headers.put("CalvaFen-API-Key", AppConfig.getApiKey());
        headers.put("CalvaFen-MerchantId", CalvaFenApplication.getInstance().merchantId);
        headers.put("firstLogin", Boolean.toString(app.isFirstLogin()));

        if (DeviceRegistrar.getInstallationId() != null) {
            headers.put("CalvaFen-InstallationID", DeviceRegistrar.getInstallationId());
        }

        if (SessionCache.hasValidSession()) {
            headers.put("CalvaFen-SessionId", SessionCache.getToken().get());

            if (CalvaFenApplication.getInstance().getCustomerGroups().size() > 0) {
                headers.put("CalvaFen-CustomerGroups",
                        TextUtils.join("|", CalvaFenApplication.getInstance().getCustomerGroups()));
            }
        }
        // For example, "src=a b" encodes to "src%3Da+b" and is sent as "src%3Da%20b". If encoding
        // throws, the header is simply left out.
        String s = CalvaFenApplication.getInstance().buildRequestParams();
        if (!TextUtils.isEmpty(s)) {
            try {
                // encoded value has '+' for spaces.
                String e = URLEncoder.encode(s, "UTF-8").replace("+","%20");
                headers.put("CalvaFen-Attribution", e);
            } catch (Exception e) {

            }
        }
    }
}
