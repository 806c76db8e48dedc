/*
 * Shows a URL inside a WebViewFragment. The static factories put the URL, a Gson JSON array of
 * cookies, the flags and an analytics screen name into the intent. onCreate reads them back and,
 * for pages that need login cookies, may first send the user through the login guard (request code
 * 1). It then adds the fragment and tracks a web-link event. When the fragment closes with a promo
 * code, the code is stored on the shopping cart and the activity finishes.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WebViewActivity extends AbstractStyledActivity implements WebViewFragment.CloseListener {
    private static final AppLogger logger = new AppLogger(WebViewActivity.class);

    private String url;
    private boolean clearCookies;
    private List<CookieModel> cookies;
    private boolean updateLoginCookies;
    private boolean hideDefaultUtm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_misc_web_view);

        Bundle extras = getIntent().getExtras();

        // The extras bundle is expected to be present. A missing url shows a generic error and
        // finishes right away.
        url = extras.getString("url");
        if (url == null) {
            logger.errorWithException("Expected URL param but got none!", new IllegalArgumentException());
            Toaster.showGenericError(getApplicationContext());
            finish();
            return;
        }
        logger.debug(url);

        // createIntent always writes this extra, at least as an empty array. If it cannot be read,
        // an error toast shows and onCreate returns without adding the fragment or finishing.
        CookieModel[] cookies = getIntentExtraArray("cookieList", CookieModel[].class);
        if (cookies == null) {
            Toaster.showDefaultError();
            return;
        }
        this.cookies = Arrays.asList(cookies);

        this.clearCookies = extras.getBoolean("clearCookies");
        this.updateLoginCookies = extras.getBoolean("updateLoginCookies");
        this.hideDefaultUtm = extras.getBoolean("hideDefaultUTM");

        // If we're loading a WebView that needs the login cookies,
        // make sure the user is logged in first.
        if (updateLoginCookies && AppConfig.isEnabled(AppConfig.ConfigKey.HAS_MERCHANT_LOGIN) && LoginGuard.promptLoginIfNeeded(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1)) {
            return;
        }

        addWebViewFragment();

        HashMap<Object, Object> params = new HashMap<>();
        params.put(AnalyticsParam.WEB_LINK, url);
        CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(new TrackingEvent("WEB", EventType.NAVIGATION,
            AnalyticsEvent.WEB_LINK, url, 0), params);
    }

    private void addWebViewFragment() {
        if (!isFinishing()) {
            // Login cookies replace the ones from the intent and are fetched when the fragment is
            // added, so a login just finished through request code 1 is included.
            if (updateLoginCookies) {
                cookies = LoginHelper.getCookies();
            }
            try {
                WebViewFragment sdkFragment = WebViewFragment.newInstance(url, clearCookies, cookies, updateLoginCookies, hideDefaultUtm);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.webview_fragment_area, sdkFragment)
                        .commit();
            } catch (IllegalStateException e) {
                //webViewFragment has saved its state so not much to be done here
            }
        }
    }


    public static Intent createIntent(Context ctx, String url, boolean clearCookies, List<CookieModel> cookies, String analyticsScreen, boolean updateLoginCookies) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("clearCookies", clearCookies);
        Gson gson = new Gson();
        // A null list becomes empty, so the cookie extra is always a JSON array that onCreate can
        // read back.
        if (cookies == null) {
            cookies = new LinkedList<>();
        }
        String cookieList = gson.toJson(cookies.toArray(new CookieModel[cookies.size()]));
        intent.putExtra("cookieList", cookieList);
        intent.putExtra("analyticsScreen", analyticsScreen);
        intent.putExtra("updateLoginCookies", updateLoginCookies);
        intent.putExtra("promotionCodes", gson.toJson(ShoppingCart.getCouponCodes().toArray(new String[ShoppingCart.getCouponCodes().size()])));
        return intent;
    }

    public static Intent createIntentForScreen(Context context, String url, String analyticsScreen) {
        // This variant clears existing cookies and asks for login cookies, which also turns on the
        // login guard in onCreate.
        return createIntent(context, url, true, null, analyticsScreen, true);
    }

    @Override
    protected String getScreenName() {
        // With the default "WEB" and a non-empty url, the result is "WEB:" followed by the url.
        // Any other screen name supplied by the caller is returned unchanged.
        String analyticsScreen = getIntent().getExtras().getString("analyticsScreen", "WEB");
        if (analyticsScreen.equals("WEB") && url != null && !url.isEmpty()) {
            analyticsScreen += ":" + url;
        }

        return analyticsScreen;
    }

    public static Intent createBasicIntent(Context context, String url) {
        // No cookie clearing and no login cookies. Without a hideDefaultUTM extra, onCreate reads
        // that flag as false.
        return createIntent(context, url, false, null, "WEB", false);
    }

    public static Intent createIntentHidingUtm(Context context, String url, boolean hideDefaultUTM) {
        Intent intent = createBasicIntent(context, url);
        intent.putExtra("hideDefaultUTM", hideDefaultUTM);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the login screen
        if (requestCode == 1) {
            // Request code 1 matches the login guard call in onCreate. Any result other than
            // RESULT_OK closes the page, since it cannot load without a login.
            if (resultCode == RESULT_OK) {
                addWebViewFragment();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClose(String promoCode) {
        // Optional.of rejects null, so the fragment must pass a non-null code here.
        ShoppingCart.setPromoOptional(Optional.of(promoCode));
        finish();
    }
}
