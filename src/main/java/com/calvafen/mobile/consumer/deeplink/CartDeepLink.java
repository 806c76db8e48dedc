/*
 * Maps the "cart" route to CartActivity. It builds a plain intent for that activity and counts an
 * activity as a match only when its class is exactly CartActivity, not a subclass. It also
 * supplies the white cart icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.checkout.CartActivity;

public class CartDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, CartActivity.class);
    }

    @Override
    protected String getRouteName() {
        return "cart";
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        return activity.getClass() == CartActivity.class;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_cart_white;
    }
}
