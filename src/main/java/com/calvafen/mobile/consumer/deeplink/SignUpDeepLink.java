/*
 * Route "signup" opens MerchantSignUpActivity through its createIntent factory and uses the same
 * white log-out icon as the sign-out route.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.login.MerchantSignUpActivity;

public class SignUpDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        return MerchantSignUpActivity.createIntent(context);
    }

    @Override
    protected String getRouteName() {
        return "signup";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_log_out_white;
    }
}
