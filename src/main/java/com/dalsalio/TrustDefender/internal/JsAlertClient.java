package com.dalsalio.TrustDefender.internal;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that passes JavaScript alert messages to the bridge and suppresses the alert dialog.
 */
class JsAlertClient
		extends WebChromeClient
{
	private final String   logTag = DebugLog.getTag(JsAlertClient.class);
	private final JsBridge  jsBridge;

	public JsAlertClient(JsBridge jsBridge)
	{
		this.jsBridge = jsBridge;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result){
		DebugLog.log(logTag, "onJsAlert() -" + message);
		// The alert text is the channel by which the page passes a string to the bridge.
		this.jsBridge.getString(message);
		// Confirming releases the page's blocked alert call; returning true stops the dialog from
		// showing.
		result.confirm();
		return true;
	}
}
