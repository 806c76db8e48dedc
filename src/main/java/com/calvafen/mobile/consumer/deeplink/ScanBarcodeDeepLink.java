/*
 * Route "scanbarcode" opens product instant search in barcode scanning mode, using the intent
 * ProductInstantSearchActivity builds for that. It reports the white search icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;

public class ScanBarcodeDeepLink extends DeepLinkRoute {
    @Override
    public Intent createIntent(Context context) {
        return ProductInstantSearchActivity.createBarcodeScanIntent(context);
    }

    @Override
    protected String getRouteName() {
        return "scanbarcode";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_search_white;
    }
}
