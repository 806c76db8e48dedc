/*
 * Hosts the reward selection screen. It sets its layout in onCreate and returns the fixed screen
 * name REWARD_SELECTION from getScreenName.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

public class RewardSelectionActivity extends AbstractStyledActivity {

    public RewardSelectionActivity() {
        // Required empty public constructor
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rewards_selection);
    }

    @Override
    protected String getScreenName() {
        return "REWARD_SELECTION";
    }
}
