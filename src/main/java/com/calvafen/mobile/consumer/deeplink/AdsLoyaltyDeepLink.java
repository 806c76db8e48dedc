/*
 * Routes the "adsloyalty" deep link either to a MainActivity tab or to AdsLoyaltyActivity. If the
 * mobile config has a layout row whose own deep link parses back to this route, the intent opens
 * MainActivity on that row's position. If there is no such row, or no config is loaded, it opens
 * AdsLoyaltyActivity directly. matchesActivity applies the same parse-and-compare test to the tab
 * MainActivity is showing.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.ui.misc.AdsLoyaltyActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;

import java.util.List;

public class AdsLoyaltyDeepLink extends DeepLinkRoute {

    public AdsLoyaltyDeepLink() {
    }

    @Override
    public Intent createIntent(Context context) {
        MobileConfigManager mobileConfigManager = MobileConfigManager.getInstance();
        // With no config loaded there are no layout rows to search, so the standalone activity is
        // the only target.
        if (mobileConfigManager.getConfig() == null) {
            return new Intent(context, AdsLoyaltyActivity.class);
        }
        List<MobileLayout> layouts = mobileConfigManager.getConfig().getLayoutRows();
        // Rows are checked in list order and the first whose link resolves to this route wins;
        // rows without a link are skipped.
        for (MobileLayout layout : layouts) {
            Optional<String> deepLinkString = layout.getDeepLink();
            if (deepLinkString.isPresent()) {
                DeepLinkRoute target = DeepLinkRoute.fromUri(Uri.parse(deepLinkString.get()));
                if (target instanceof AdsLoyaltyDeepLink) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("TabNumber", layout.getPosition());
                    return intent;
                }
            }
        }
        return new Intent(context, AdsLoyaltyActivity.class);
    }

    @Override
    protected String getRouteName() {
        return "adsloyalty";
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        if (activity instanceof MainActivity) {
            MobileLayout currentTab = ((MainActivity) activity).getCurrentTab();
            if (currentTab != null) {
                Optional<String> deepLinkString = currentTab.getDeepLink();
                if (deepLinkString.isPresent()) {
                    DeepLinkRoute target = DeepLinkRoute.fromUri(Uri.parse(deepLinkString.get()));
                    return target instanceof AdsLoyaltyDeepLink;
                }
            }
        }
        return activity.getClass() == AdsLoyaltyActivity.class;
    }
}
