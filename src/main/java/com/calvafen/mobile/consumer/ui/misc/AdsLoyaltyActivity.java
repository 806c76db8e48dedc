/*
 * Hosts the loyalty screen by inflating a container layout and placing a new AdsLoyaltyFragment in
 * it. The injected WalletSupport decides whether the back button closes the activity or takes the
 * normal back path.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.v2.WalletSupport;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

public class AdsLoyaltyActivity extends AbstractStyledActivity {

    @Inject WalletSupport adsWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so adsWrapper is set before the base class and any
        // restored fragments start.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_misc_ads_loyalty);

        // replace, rather than add, swaps out any fragment already in the container, so one is not
        // stacked on top of another.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ads_loyalty_fragment, AdsLoyaltyFragment.newInstance())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // When the wrapper reports it is available, close this screen instead of going back
        if (adsWrapper.isAvailable()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenName() {
        return "ADS_LOYALTY";
    }
}
