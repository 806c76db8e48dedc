/*
 * Route "signin" opens the merchant sign-in screen through
 * MerchantSignInActivity.createSignUpLaunchIntent and uses the white log-in icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;

public class SignInDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        return MerchantSignInActivity.createSignUpLaunchIntent(context);
    }

    @Override
    protected String getRouteName() {
        return "signin";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_log_in_white;
    }
}
