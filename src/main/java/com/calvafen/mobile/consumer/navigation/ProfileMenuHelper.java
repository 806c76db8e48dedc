/*
 * Sets up the profile icon in a toolbar menu item: styles it and loads it from mobile config, then
 * on tap turns the configured menu deep link into an intent and starts it.
 */
package com.calvafen.mobile.consumer.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.deeplink.LayoutRoute;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.IconHelper;
import com.calvafen.mobile.consumer.views.NetworkImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMenuHelper {

    public static void setupProfileMenu(final AbstractStyledActivity activity, MenuItem menuItem) {
        final MobileConfig config = MobileConfigManager.getInstance().getConfig();
        // Requires the menu item's action view to contain R.id.action_profile_image as a
        // NetworkImageView; otherwise the lookup or the cast fails.
        NetworkImageView image = (NetworkImageView) MenuItemCompat.getActionView(menuItem).findViewById(R.id.action_profile_image);
        IconHelper.setIconTint(image, config.getIosTintColor());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The profile drawable serves as both placeholder and error image, so an icon still shows
        // when the menu icon URL is missing or fails to load.
        image.setDefaultImageResId(R.drawable.ic_profile);
        image.setErrorImageResId(R.drawable.ic_profile);
        image.setImageUrl(config.getMenuIconUrl(), ApiClient.getImageLoader());

        // The listener keeps the MobileConfig object fetched at setup, not whatever
        // MobileConfigManager holds at click time.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MENUDEEPLINK", config.getMenuDeepLink());
                Log.d("MENUDEEPLINKLAYOUT", config.getMenuDeepLinkLayout());
                Uri uri = Uri.parse(config.getMenuDeepLink());
                DeepLinkRoute deepLinkRoute = DeepLinkRoute.fromUri(uri);
                // Host comparison ignores case. When the host is layout and layout JSON is
                // configured, the route becomes a LayoutRoute built from that JSON. If parsing
                // fails, the exception is swallowed and the route from fromUri is kept.
                if ("layout".equalsIgnoreCase(uri.getHost()) && !config.getMenuDeepLinkLayout().isEmpty()) {
                    try {
                        JSONObject layoutJson = new JSONObject(config.getMenuDeepLinkLayout());
                        deepLinkRoute = new LayoutRoute(uri, layoutJson);
                    } catch (JSONException e) {}
                }
                Intent intent = deepLinkRoute.createIntent((Context) activity);
                activity.startActivity(intent);
            }
        });
    }
}
