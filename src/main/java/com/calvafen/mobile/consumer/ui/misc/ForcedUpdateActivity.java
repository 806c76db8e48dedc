/*
 * Shows an update prompt whose update button launches the market intent built by AppUpdater.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.View;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.update.AppUpdater;

/**
 * Asks the user to update the app.
 */
public class ForcedUpdateActivity extends AbstractStyledActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_forced_update);

        // Each tap starts the market activity while this screen stays open, so coming back without
        // updating lands here again.
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to market
                try {
                    // Because the exception is caught, the tap simply has no effect and the app
                    // keeps running.
                    startActivity(AppUpdater.createMarketIntent());
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles the market link.
                }
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "FORCED_UPDATE";
    }
}
