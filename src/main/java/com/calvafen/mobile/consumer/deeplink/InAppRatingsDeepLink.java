/*
 * Route "inappratings" shows the app rating dialog as a side effect of createIntent and returns
 * null, so no activity is started for it.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.misc.AppRater;

public class InAppRatingsDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        AppRater.showRatingDialog(context, null);
        return null;
    }

    @Override
    protected String getRouteName() {
        return "inappratings";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_search_white;
    }
}
