/*
 * Keeps a search URI exactly as received and turns it into a product instant search intent.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;

public class SearchDeepLink extends DeepLinkRoute {

    private final Uri uri;

    public SearchDeepLink(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Intent createIntent(Context context) {
        // The host is checked only when the intent is built, not in the constructor. A URI with
        // the wrong host is stored without error and fails here with IllegalArgumentException.
        final String resourceType = hostOf(uri);
        if (!resourceType.equalsIgnoreCase("search")) {
            throw new IllegalArgumentException("Resource type isn't search");
        }
        return ProductInstantSearchActivity.createDeepLinkIntent(context, uri, false, null);
    }

    @Override
    public Uri buildUri() {
        return uri;
    }

    @Override
    protected String getRouteName() {
        throw new UnsupportedOperationException("Unimplemented");
    }
}
