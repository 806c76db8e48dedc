/*
 * Route "regionpicker" opens RegionPickerActivity through a plain explicit intent and reports the
 * white search drawable as its icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.misc.RegionPickerActivity;

public class RegionPickerDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, RegionPickerActivity.class);
    }

    @Override
    protected String getRouteName() {
        return "regionpicker";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_search_white;
    }
}
