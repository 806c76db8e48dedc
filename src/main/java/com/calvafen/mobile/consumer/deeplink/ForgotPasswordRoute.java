/*
 * Opens the forgot-password screen. If tabIndexForDestination finds a configured main-screen tab
 * it uses that tab; otherwise it builds a single layout screen from the config's forgot-password
 * layout id.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.SingleLayoutActivity;

public class ForgotPasswordRoute extends DeepLinkRoute
{
    @Override
    public Intent createIntent(Context context) {
        Intent intent;
        // A result of -1 means no tab is configured for this destination.
        int tabIndex = MainActivity.tabIndexForDestination(this);
        if (tabIndex != -1) {
            intent = new Intent(context, MainActivity.class);
        intent.putExtra("TabNumber", tabIndex);
    } else {
        // The layout id is read from the current config when the intent is built, so the config
        // must already be loaded at that point.
        intent = SingleLayoutActivity.createIntent(context, MobileConfigManager.getInstance().getConfig().getForgotPasswordLayoutId(), false, null, false, null);
    }
        return intent;
    }

    @Override
    protected String getRouteName() {
        return "forgotpassword";
    }
}
