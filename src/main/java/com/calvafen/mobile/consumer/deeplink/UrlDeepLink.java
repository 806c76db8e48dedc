/*
 * Deep link for a url host whose percent-decoded path is the target address. createIntent picks
 * the handler by scheme and flags. tel: links go to a dialer when one is installed, and mailto:
 * links go to an email composer. Everything else goes to the in-app web view, either in its "WEB"
 * screen mode or with default UTM values hidden on request.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;

@SuppressWarnings("WeakerAccess")
public class UrlDeepLink extends DeepLinkRoute {

    private final String url;
    private final boolean shouldSendLoginCookies;
    private final boolean hideDefaultUtm;


    public UrlDeepLink(Uri uri) {
        final String resourceType = hostOf(uri);
        if (!resourceType.equalsIgnoreCase("url")) {
            throw new IllegalArgumentException("Resource type isn't url");
        }
        url = Uri.decode(pathOf(uri));
        if (url == null) {
            throw new IllegalArgumentException("No url");
        }
        // Both flags default to false when their query parameter is missing.
        shouldSendLoginCookies = uri.getBooleanQueryParameter("shouldSendLoginCookies", false);
        hideDefaultUtm = uri.getBooleanQueryParameter("hideDefaultUTM", false);
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent;
        if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            // The ACTION_DIAL intent is returned only if some activity on the device can resolve
            // it.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
            // Otherwise, fall through and open the URL in the web view.
        }
        if (url.startsWith("mailto:")) {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            String subject = "<enter subject>";
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if(shouldSendLoginCookies) {
            intent =  WebViewActivity.createIntentForScreen(context, url, "WEB");
        } else {
            intent =  WebViewActivity.createIntentHidingUtm(context, url, hideDefaultUtm);
        }
        return intent;
    }

    @Override
    protected String getRouteName() {
        // The stored URL was decoded in the constructor, so it is encoded again here to stay a
        // single path segment after "url/".
        return "url/" + Uri.encode(url);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_link;
    }

    public String getUrl() {
        return url;
    }
}
