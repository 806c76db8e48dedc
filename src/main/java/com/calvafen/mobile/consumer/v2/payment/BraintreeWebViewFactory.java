/*
 * Provides a JavaScript-enabled WebView that loads the server's Braintree encryption page, then
 * encrypts strings by calling braintreeEncrypt inside that page. createWebView must come first,
 * and its page must have loaded before evaluateEncryption can work, since the script function
 * lives in that page. Without a Braintree key in MobileConfig both methods do nothing:
 * createWebView returns null and evaluateEncryption returns false.
 */
package com.calvafen.mobile.consumer.v2.payment;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

public class BraintreeWebViewFactory {
    private final MobileConfig mobileConfig;
    private final Activity activity;

    @Inject
    public BraintreeWebViewFactory(MobileConfig mobileConfig, Activity activity) {
        this.mobileConfig = mobileConfig;
        this.activity = activity;
    }

    // WebView for BrainTree encryption.
    // This will return null if Braintree encryption key is not present in the MobileConfig.
    public WebView createWebView() {
        WebView webview = null;
        if (mobileConfig.hasBraintreeKey()) {
            webview = new WebView(activity);
            // JavaScript must be on, or evaluateJavascript could not reach braintreeEncrypt.
            webview.getSettings().setJavaScriptEnabled(true);
            Map<String, String> headers = new HashMap<>();
            // The page is requested with the same common headers ApiClient adds to API calls.
            ApiClient.addCommonHeaders(headers);
            String url = ApiClient.buildUrl("v1/webview/braintree/encrypt", null);
            webview.loadUrl(url, headers);
        }
        return webview;
    }

    /**
     * Returns true as soon as the script is submitted; the encrypted value arrives later through
     * callback.
     */
    public boolean evaluateEncryption(WebView webView, String str, final ValueCallback<String> callback) {
        if (mobileConfig.hasBraintreeKey()) {
            // JSONObject.quote turns both arguments into JavaScript string literals, so a"b
            // becomes "a\"b" and quotes in the input cannot break the script.
            webView.evaluateJavascript(
                    String.format(
                            "javascript:braintreeEncrypt(%s,%s);",
                            JSONObject.quote(mobileConfig.getBraintreeEncryptionKey()),
                            JSONObject.quote(str)
                    ),
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // The result will be returned surrounded by quotes so let's remove those
                            if (value != null && !"null".equals(value)) {
                                callback.onReceiveValue(value.substring(1, value.length() -1));
                            } else {
                                callback.onReceiveValue(null);
                            }

                        }
                    }
            );
            return true;
        }
        return false;
    }
}
