/*
 * Deep link for a category host, carrying the parentCategory and heroUrl query values.
 * createIntent opens the MainActivity tab that hosts this destination if one exists. Otherwise it
 * opens CategoryBrowseActivity's root screen for the category, passing the hero URL along.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.search.CategoryBrowseActivity;

public class CategoryDeepLink extends DeepLinkRoute {

    private final String parentCategory;
    private final String heroUrl;

    public CategoryDeepLink(Uri uri) {
        final String resourceType = hostOf(uri);
        if (!resourceType.equalsIgnoreCase("category")) {
            throw new IllegalArgumentException("Resource type isn't category");
        }
        String category = uri.getQueryParameter("parentCategory");
        heroUrl = uri.getQueryParameter("heroUrl");
        // A missing parentCategory becomes an empty string, so getRouteName yields "category/"
        // rather than "category/null". heroUrl stays null when its query parameter is absent.
        parentCategory = category == null ? "" : category;
    }

    @Override
    public Intent createIntent(Context context) {
        int tabIndex = MainActivity.tabIndexForDestination(this);
        Intent intent;

        // A value of -1 from tabIndexForDestination is treated as no tab holding this route, which
        // sends the user to the standalone browse screen.
        if (tabIndex != -1) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("TabNumber", tabIndex);
        } else {
            intent = CategoryBrowseActivity.createRootIntent(context, parentCategory, heroUrl);
        }

        return intent;
    }

    @Override
    protected String getRouteName() {
        return "category/" + parentCategory;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_category;
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        // Only a MainActivity can match. Its current tab's deep link is parsed again, and any
        // CategoryDeepLink counts, whatever its parentCategory. A tab with no link, or any other
        // activity, gives false.
        if (activity instanceof MainActivity) {
            MobileLayout currentTab = ((MainActivity) activity).getCurrentTab();
            if (currentTab != null) {
                Optional<String> deepLinkString = currentTab.getDeepLink();
                if (deepLinkString.isPresent()) {
                    DeepLinkRoute target = DeepLinkRoute.fromUri(Uri.parse(deepLinkString.get()));
                    return target instanceof CategoryDeepLink;
                }
            }
        }
        return false;
    }
}
