/*
 * Route "setmystore" leads to choosing a home store. createIntent opens the MainActivity tab that
 * hosts this destination if there is one. Otherwise it opens the store list in set-my-store mode.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;

public class SetMyStoreDeepLink  extends DeepLinkRoute {

    private Uri uri;

    public SetMyStoreDeepLink (Uri uri) {
        this.uri = uri;
    }


    @Override
    public Intent createIntent(Context context) {
        int tabIndex = MainActivity.tabIndexForDestination(this);
        Intent intent;
        // A value of -1 means no tab holds this route, so the standalone StoresActivity screen is
        // used.
        if (tabIndex != -1) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("TabNumber", tabIndex);
        } else {
            intent = StoresActivity.createSetMyStoreIntent(context);
        }
        return intent;
    }

    @Override
    protected String getRouteName() {
        return "setmystore";
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        // Matches only a MainActivity whose current tab link parses to a SetMyStoreDeepLink. A tab
        // without a link, or any other activity, gives false, and that includes StoresActivity.
        if (activity instanceof MainActivity) {
            MobileLayout currentTab = ((MainActivity) activity).getCurrentTab();
            if (currentTab != null) {
                Optional<String> deepLinkString = currentTab.getDeepLink();
                if (deepLinkString.isPresent()) {
                    DeepLinkRoute target = DeepLinkRoute.fromUri(Uri.parse(deepLinkString.get()));
                    return target instanceof SetMyStoreDeepLink;
                }
            }
        }
        return false;
    }
}
