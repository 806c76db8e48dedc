/*
 * Route "shippingoptions" opens ManageAddressesActivity via its newIntent factory and reports the
 * truck drawable as its icon. It adds no matching rules or parameters of its own.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivity;

public class ShippingOptionsDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        return ManageAddressesActivity.newIntent(context);
    }

    @Override
    protected String getRouteName() {
        return "shippingoptions";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_truck;
    }
}
