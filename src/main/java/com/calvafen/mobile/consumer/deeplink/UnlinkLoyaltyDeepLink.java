/*
 * Route "unlinkLoyalty" clears the saved loyalty ID and the in-memory loyalty profile inside
 * createIntent. It then returns an intent that resets the mobile config.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;

public class UnlinkLoyaltyDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        AppConfig.clearValue(AppConfig.ConfigKey.LOYALTY_ID);
        CalvaFenApplication.getInstance().setLoyaltyProfile(Optional.absent());
        Intent intent = WaitForMobileConfigActivity.createResetConfigIntent(context);
        // Calling createIntent alone performs the unlink, even if the returned intent is never
        // started.
        CalvaFenApplication.getInstance().setDataLoaded(true);
        return intent;
    }

    @Override
    protected String getRouteName() {
        return "unlinkLoyalty";
    }
}
