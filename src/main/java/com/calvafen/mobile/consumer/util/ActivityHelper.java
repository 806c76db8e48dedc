/*
 * Applies colors from MobileConfigManager to an AppCompat activity's action bar background and
 * title text.
 */
package com.calvafen.mobile.consumer.util;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

public class ActivityHelper {

    /**
     * Colors the action bar background and title from MobileConfigManager; does nothing when
     * getSupportActionBar() returns null.
     */
    public static void applyTheme(AppCompatActivity activity) {
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(MobileConfigManager.getInstance().getActionBarColor()));
            int actionBarTextColor = MobileConfigManager.getInstance().getActionBarTextColor();
            // The same text color goes to setTitleColor and, if present, to the framework
            // action_bar_title TextView. Resources.getSystem resolves that id from the android
            // package, and the null check covers hierarchies that do not contain it.
            activity.setTitleColor(actionBarTextColor);
            TextView title = (TextView) activity.findViewById(
                    Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
            if (title != null) {
                title.setTextColor(actionBarTextColor);
            }
        }
    }

}
