/*
 * Shows a screen that only sets its list layout and gives "SEARCH" as its screen name.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;

public class InstagramListActivity extends AbstractStyledActivity {

    private static final AppLogger logger = new AppLogger(InstagramListActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_instagram_list);
    }

    @Override
    protected String getScreenName() {
        return "SEARCH";
    }
}
