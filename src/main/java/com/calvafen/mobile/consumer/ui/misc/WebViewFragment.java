/*
 * Hosts a web page in a WebView, seeds it with cookies passed as arguments, and carries cookie
 * changes back to the cart and the login session. onCreate restores the url, flags and cookie list
 * from the arguments. onCreateView binds and configures the WebView and its progress bar, and
 * onActivityCreated adds tracking query parameters, plants the cookies and loads the page, so the
 * url must be set before onCreateView runs. When a page finishes and the set-cart option is on,
 * its cookies are parsed into parsedCookies; onPause passes those and the supplied cookies to
 * ShoppingCart and, if asked, refreshes and saves the login cookies. Loading a url that carries
 * the close marker reports a cookie value to the CloseListener.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends AbstractBaseFragment {

    private static final AppLogger log = new AppLogger(WebViewFragment.class);
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private boolean clearCookies;
    /**
     * Cookies supplied by the caller: planted before the first load, refreshed in place by
     * updateLoginCookies, and handed to ShoppingCart in onPause.
     */
    private List<CookieModel> cookies;
    private boolean shouldUpdateLoginCookies;
    private boolean shouldHideDefaultUTM;
    /**
     * Null when the host activity does not implement CloseListener; a url with the close marker is
     * then handled like any other url.
     */
    @Nullable
    private CloseListener listener;
    private List<String> tags = Lists.newArrayList();
    private boolean hasWebCookies = true;
    /**
     * Cookies read from the most recently finished page; each parseCookies call replaces them
     * rather than adding to them.
     */
    private List<CookieModel> parsedCookies = new ArrayList<>();


    /**
     * Cookies are stored as one JSON string each so the list fits in the argument Bundle; a null
     * list becomes an empty array.
     */
    public static WebViewFragment newInstance(
            String url,
            boolean clearCookies,
            List<CookieModel> cookies,
            boolean shouldUpdateLoginCookie,
            boolean shouldHideDefaultUTM
    ) {
        final Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("clearCookies", clearCookies);
        args.putStringArray("cookieList", toJsonArray(cookies));
        args.putBoolean("shouldUpdateLoginCookies", shouldUpdateLoginCookie);
        args.putBoolean("shouldHideDefaultUTM", shouldHideDefaultUTM);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WebViewFragment.CloseListener) {
            listener = (WebViewFragment.CloseListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        hasWebCookies = getResources().getBoolean(R.bool.hasWebCookiesForHostUrl);

        url = args.getString("url");
        clearCookies = args.getBoolean("clearCookies", false);
        // Rebuilds the cookie list from the JSON strings written by newInstance.
        cookies = fromJsonArray(args.getStringArray("cookieList"));
        shouldUpdateLoginCookies = args.getBoolean("shouldUpdateLoginCookies", false);
        shouldHideDefaultUTM = args.getBoolean("shouldHideDefaultUTM", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_misc_web_view, container, false);

        bindViews(root);

        // Any url containing the about-page address is swapped for a bundled asset page.
        if (url.contains("brand.example/about")) {
            url = "file:///android_asset/About Us.html";
        }

        // The bar starts determinate at 0 of 100; onPageStarted makes it indeterminate and
        // onProgressChanged then sets the real percentage.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        final CookieManager cookieManager = CookieManager.getInstance();
        // Clearing happens before any cookie is planted in onActivityCreated, so only the supplied
        // cookies reach the first request.
        if (clearCookies) {
            cookieManager.removeAllCookie();
            ShoppingCart.clearCookies();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                log.debug("Finished loading page: " + url);
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);

                // Page cookies are captured only when a config is loaded and its set-cart option
                // is on.
                if (MobileConfigManager.getInstance().getConfig() != null && MobileConfigManager.getInstance().getConfig().isSetCartEnabled()) {
                    parseCookies(cookieManager.getCookie(url), url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A url with the close marker reports the configured single-pixel cookie's value
                // to the listener instead of showing progress; super is called in both branches.
                if (url.contains("CalvaFenClose") && listener != null) {

                    String cookie = extractCookieValue(cookieManager.getCookie(url));

                    listener.onClose(cookie);

                } else {
                    progressBar.setIndeterminate(true);
                    progressBar.setVisibility(View.VISIBLE);
                    log.debug("Started: " + url);
                }
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                progressBar.setIndeterminate(false);
                progressBar.setProgress(newProgress);
            }
        });
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Login cookies are refreshed before the cart hand-off, so when this flag is set the
        // models passed to addCookies already hold their latest values.
        if (shouldUpdateLoginCookies) {
            updateLoginCookies();
        }

        // parsedCookies holds only the last finished page's cookies, or none if no page finished
        // with the set-cart option on. They go to addPendingCookies, while the supplied cookies go
        // to addCookies.
        if (parsedCookies != null) {
            ShoppingCart.addPendingCookies(parsedCookies);
            ShoppingCart.addCookies(cookies);
        }
    }

    @Override
    public void onDestroy() {
        // webView is null if onCreateView never ran; it is destroyed before super to release the
        // WebView's resources.
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Reads each supplied cookie's current value back from the WebView cookie store, using https
     * plus the cookie's domain, and writes it into the model. It then saves the whole list through
     * LoginHelper. A stored string of sid=abc; theme=dark updates a model keyed sid to abc, and
     * domains with no stored cookies leave their models unchanged.
     */
    private void updateLoginCookies() {
        log.debug("Updating login cookies");

        final Splitter semicolonSplitter = Splitter.on(';').trimResults();
        // limit(2) splits only on the first '=', so a value like a=b=c keeps b=c intact.
        final Splitter equalsSplitter = Splitter.on('=').limit(2);
        final CookieManager cookieManager = CookieManager.getInstance();

        for (CookieModel cookieModel : cookies) {
            final String cookieString = cookieManager.getCookie("https://" + cookieModel.getDomain());
            if (cookieString == null) {
                continue;
            }

            final Iterable<String> parts = semicolonSplitter.splitToList(cookieString);
            for (String part : parts) {
                final List<String> keyVal = equalsSplitter.splitToList(part);
                if (keyVal.size() == 2) {
                    String key = keyVal.get(0);
                    String val = keyVal.get(1);
                    if (cookieModel.getKey().equals(key)) {
                        cookieModel.setValue(val);
                    }
                }
            }
        }

        LoginHelper.saveCookies(cookies);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // addCookiesForUrl calls CookieSyncManager.getInstance(), which requires this instance to
        // have been created first.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().setAcceptCookie(true);

        Uri baseUrl = Uri.parse(url);

        Uri finalUrl = appendDefaultParams(baseUrl);
        HashMap<String, String> extraHeaders = Maps.newHashMap();

        String host = finalUrl.getHost();
        // Cookies are planted for the final url's host before loadUrl so the first request carries
        // them; extraHeaders is sent empty.
        addCookiesForUrl(host);
        webView.loadUrl(finalUrl.toString(), extraHeaders);
    }

    private void bindViews(View root) {
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        webView = (WebView) root.findViewById(R.id.web_view);
    }

    /**
     * Sets each supplied cookie as key=value and skips any with a null key or value. The cookie's
     * own domain is used when it has one and the config's domain-ingest option is on; otherwise
     * the host passed in is used. Does nothing for a null host.
     */
    private void addCookiesForUrl(String url) {
        if (url != null) {
            CookieManager cookieManager = CookieManager.getInstance();

            MobileConfig mobileConfig = MobileConfigManager.getInstance().getConfig();

            for (CookieModel cookieModel : this.cookies) {
                log.debug("Adding cookie for url: " + url);
                if (cookieModel.getKey() == null || cookieModel.getValue() == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(cookieModel.getDomain()) && mobileConfig != null &&
                        mobileConfig.hasHybridPaypalDomainIngest()) {
                    cookieManager.setCookie(cookieModel.getDomain(), cookieModel.getKey() + "=" + cookieModel.getValue());
                } else {
                    cookieManager.setCookie(url, cookieModel.getKey() + "=" + cookieModel.getValue());
                }
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Splits the page's cookie header on ';' and splits each piece at its first '='. For example,
     * a; b=x=y yields one cookie, b with value x=y, while the piece a, which has no '=', is
     * skipped. Each cookie is tagged with the page url as its domain.
     */
    private void parseCookies(String cookies, String domain) {
        if (cookies == null || domain == null) {
            return;
        }
        //clear previous parsed cookies
        parsedCookies.clear();

        String[] cookieValues = cookies.split(";");

        for (String cookieValue : cookieValues) {
            int equalsPosition = cookieValue.indexOf("=");
            if (equalsPosition != -1) {
                String key = cookieValue.substring(0, equalsPosition).trim();
                // Everything after the first '=' is the value; the key is trimmed of the space
                // left by split(";").
                String value = cookieValue.substring(equalsPosition + 1).trim();

                CookieModel cookieModel = new CookieModel();
                cookieModel.setDomain(domain);
                cookieModel.setValue(value);
                cookieModel.setKey(key);
                parsedCookies.add(cookieModel);

            }
        }
    }

    /**
     * Implemented by the host activity to receive the single-pixel cookie value when the close
     * marker is loaded; the value is empty if that cookie is absent.
     */
    public interface CloseListener {
        void onClose(String cookie);
    }

    /**
     * Returns the url unchanged when default tracking is hidden or the config is not loaded. Each
     * remaining url parameter name is appended once, with its first value. For example, tracking
     * {utm_source=app} applied to ?utm_source=web&id=5 gives ?utm_source=app&id=5.
     */
    private Uri appendDefaultParams(Uri uri) {
        // configured tracking parameters first, then the url's own parameters that they don't override
        MobileConfig config;
        Uri newUri = uri;

        if (shouldHideDefaultUTM || !MobileConfigManager.getInstance().isLoaded()) {
            return newUri;
        } else {
            newUri.buildUpon();
            config = MobileConfigManager.getInstance().getConfig();
            Map<String, String> trackingParams = config.getTrackingUrlParameters();
            Set<String> currentUrlParams = newUri.getQueryParameterNames();
            Uri.Builder builder = newUri.buildUpon().clearQuery();
            for (String key : trackingParams.keySet()) {
                builder.appendQueryParameter(key, trackingParams.get(key));
            }
            for (String key : currentUrlParams) {
                if (!trackingParams.keySet().contains(key)) {
                    final String value = newUri.getQueryParameter(key);
                    builder.appendQueryParameter(key, value);
                }
            }

            newUri = builder.build();
        }
        return newUri;
    }

    private static String[] toJsonArray(List<CookieModel> cookies) {
        if (cookies == null) {
            return new String[]{};
        }

        final Gson gson = new Gson();
        final List<String> jsonObjects = Lists.newLinkedList();
        for (CookieModel cookie : cookies) {
            jsonObjects.add(gson.toJson(cookie));
        }

        String[] result = new String[jsonObjects.size()];
        return jsonObjects.toArray(result);
    }

    private static List<CookieModel> fromJsonArray(String[] jsonArray) {
        final Gson gson = new Gson();
        final List<CookieModel> cookies = Lists.newLinkedList();
        for (String jsonCookie : jsonArray) {
            cookies.add(gson.fromJson(jsonCookie, CookieModel.class));
        }
        return cookies;
    }

    @Override
    public AppLogger getLogger() {
        return log;
    }

    /**
     * Returns the text after the first '=' of the first cookie piece that contains the configured
     * single-pixel cookie name, or an empty string when the header is null or no piece matches.
     * With the name px, a=1; px=9 yields 9; matching is by containment, not equality.
     */
    private String extractCookieValue(String cookies) {
        if (cookies != null) {
            String[] cookieList = cookies.split(";");

            for (String cookie : cookieList) {
                if (cookie.contains(getMobileConfig().getSinglePixelCookieName())) {
                    String[] values = cookie.split("=", 2);
                    log.debug("WebViewFragment cookie found");
                    return values[1];
                }
            }
        }
        return "";
    }

}
