/*
 * Shows the media feed screen, which only sets its layout and gives createIntent for callers to
 * open it.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;

public class InstagramFeedListActivity extends AbstractStyledActivity {

    private static final AppLogger logger = new AppLogger(InstagramFeedListActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_instagram_feed_list);
    }

    @Override
    protected String getScreenName() {
        return "INSTAGRAM_FEED";
    }

    /**
     * Explicit intent with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, InstagramFeedListActivity.class);
    }
}
