/*
 * Hosts a LoyaltyFragment in the shared fragment-host layout. The fragment is added only on a
 * first launch, so a recreated screen keeps the restored fragment instead of stacking a second
 * one.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

/**
 * The loyalty screen outside the tabs; LoyaltyFragment reads the "entityId" extra itself.
 */
public class LoyaltyActivity extends AbstractStyledActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, new LoyaltyFragment())
                    .commit();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.loyalty_title);
    }

    @Override
    protected String getScreenName() {
        return "LOYALTY";
    }
}
