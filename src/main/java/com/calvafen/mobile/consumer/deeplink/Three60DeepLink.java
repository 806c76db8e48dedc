/*
 * Route "three60" opens the MainActivity tab that hosts this destination if one exists. Otherwise
 * it opens Three60VideoViewActivity with the URI path passed as the "VideoLink" extra.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.Three60VideoViewActivity;

public class Three60DeepLink extends DeepLinkRoute {

    private final String videoLink;

    public Three60DeepLink(Uri uri) {
        // The constructor does not check the host, and a URI with no path leaves videoLink null.
        videoLink = pathOf(uri);
    }

    @Override
    public Intent createIntent(Context context) {
        int tabIndex = MainActivity.tabIndexForDestination(this);
        Intent intent;

        if (tabIndex != -1) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("TabNumber", tabIndex);
        } else {
            intent = new Intent(context, Three60VideoViewActivity.class);
            intent.putExtra("VideoLink", videoLink);
        }

        return intent;
    }

    @Override
    protected String getRouteName() {
        return "three60";
    }
}
