/*
 * Sends a feedfm link to a main-screen tab whose own deep link is a feedfm link, or failing that
 * to the player screen for the station in the link. createIntent scans the config's layout rows
 * and parses each row's deep link with fromUri. matchesActivity applies the same test to the
 * current tab.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.radioplayer.PlayerActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;

import java.util.Iterator;

public class FeedFmRoute extends DeepLinkRoute
{
    private Uri uri;

    public FeedFmRoute(Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public Intent createIntent(Context context)
    {
        Intent intent = null;
        // A null path skips the tab search and goes straight to the player.
        String stationId = getPathSegment();
        if (stationId != null && MobileConfigManager.getInstance().getConfig() != null)
        {
            // Without a loaded config no tab is looked for and the player opens directly.
            Iterator<MobileLayout> iter = MobileConfigManager.getInstance().getConfig().getLayoutRows().iterator();
            // The first row whose link is any feedfm link wins, whatever its station. Its position
            // becomes the TabNumber extra, and the station is not passed on.
            while (iter.hasNext())
            {
                MobileLayout row = iter.next();
                Optional<String> optional = row.getDeepLink();
                if (optional.isPresent())
                {
                    DeepLinkRoute route = DeepLinkRoute.fromUri(Uri.parse(optional.get()));
                    if (route instanceof FeedFmRoute)
                    {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("TabNumber", row.getPosition());
                        return intent;
                    }
                }
            }
        }

        intent = new Intent(context, PlayerActivity.class);
        // The station comes from the last path segment rather than pathOf, so a path of /abc/def
        // passes "def", not "abc/def".
        String param = uri.getLastPathSegment();
        intent.putExtra("STATION", param);

        return intent;
    }

    @Override
    protected String getRouteName()
    {
        return "feedfm";
    }

    public String getPathSegment() {
        return pathOf(uri);
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        if (activity instanceof MainActivity)
        {
            MobileLayout layout = ((MainActivity) activity).getCurrentTab();
            if (layout != null)
            {
                Optional<String> optional = layout.getDeepLink();
                // A MainActivity whose current tab has a deep link is decided here. Otherwise it
                // falls to the class check below, which a MainActivity never passes.
                if (optional.isPresent())
                    return fromUri(Uri.parse(optional.get())) instanceof FeedFmRoute;
            }
        }
        // This is an exact class comparison, so subclasses of PlayerActivity do not match.
        return activity.getClass() == PlayerActivity.class;
    }
}
