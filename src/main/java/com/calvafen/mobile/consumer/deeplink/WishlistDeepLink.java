/*
 * Route "wishlist" opens ProductWishlistActivity through a plain explicit intent and reports the
 * bookmark drawable as its icon. It holds no state.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.wishlist.ProductWishlistActivity;

public class WishlistDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, ProductWishlistActivity.class);
    }

    @Override
    protected String getRouteName() {
        return "wishlist";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_bookmark;
    }
}
