/*
 * Route "signout" starts the logout flow through LoginActivity.createLogoutIntent and shows the
 * white log-out icon. It holds no state, so every instance behaves alike.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;

public class SignOutDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        return LoginActivity.createLogoutIntent(context);
    }

    @Override
    protected String getRouteName() {
        return "signout";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_log_out_white;
    }
}
