/*
 * Opens the Instagram list, on a main-screen tab when one is configured for this destination and
 * otherwise as its own screen. It shows an Instagram icon in place of the default gear.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.ui.misc.InstagramListActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;

public class InstagramRoute extends DeepLinkRoute
{
    @Override
    public Intent createIntent(Context context) {
        Intent intent;
        // tabIndexForDestination returns -1 when no tab is configured, and then the standalone
        // list activity is started.
        int tabIndex = MainActivity.tabIndexForDestination(this);
        if (tabIndex != -1) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("TabNumber", tabIndex);
        } else {
            intent = new Intent(context, InstagramListActivity.class);
        }
        return intent;
    }

    @Override
    protected String getRouteName() {
        return "instagram";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_instagram;
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        if (activity instanceof MainActivity)
        {
            MobileLayout layout = ((MainActivity) activity).getCurrentTab();
            if (layout != null)
            {
                Optional<String> optional = layout.getDeepLink();
                // On a MainActivity the answer depends only on whether the current tab's deep link
                // parses to an InstagramRoute. With no tab or no link it falls through to the
                // class check, which a MainActivity never passes.
                if (optional.isPresent())
                    return fromUri(Uri.parse(optional.get())) instanceof InstagramRoute;
            }
        }
        return activity.getClass() == InstagramListActivity.class;
    }
}
