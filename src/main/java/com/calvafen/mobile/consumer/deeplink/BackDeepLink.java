/*
 * Route named "back" whose createIntent returns null, so it yields no activity to start, and
 * callers must handle the null intent.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

public class BackDeepLink extends DeepLinkRoute {

    public BackDeepLink() {}

    @Override
    public Intent createIntent(Context context) {
        return null;
    }

    @Override
    protected String getRouteName() {
        return "back";
    }

}
