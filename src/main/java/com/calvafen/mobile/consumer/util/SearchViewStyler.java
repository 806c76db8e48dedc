/*
 * Puts a given layout into the action bar as a custom view and styles the SearchView inside it.
 * The view is always expanded and is focused only when a soft keyboard is wanted, with the icon,
 * tint and text color taken from mobile config. Platform view ids are looked up by name to reach
 * the icon and text field. Only the reflective cursor step is guarded by a try.
 */
package com.calvafen.mobile.consumer.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

import java.lang.reflect.Field;

public class SearchViewStyler {
    private static final AppLogger logger = new AppLogger(SearchViewStyler.class);

    public static SearchView styleSearchView(AppCompatActivity activity, int searchLayoutId, int searchResId, final boolean showSoftKeyboard, boolean initFocus) {
        // Get the action bar
        ActionBar actionBar = activity.getSupportActionBar();

        // The layout must contain a SearchView with id searchResId, reached below through the
        // bar's custom view.
        actionBar.setCustomView(searchLayoutId);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View customNav = actionBar.getCustomView();
        SearchView sv = (SearchView) customNav.findViewById(searchResId);
        // Both calls keep the field expanded rather than collapsed to an icon.
        sv.setIconifiedByDefault(false);
        sv.setIconified(false);

        sv.setFocusable(showSoftKeyboard);
        sv.setFocusableInTouchMode(showSoftKeyboard);
        if (showSoftKeyboard) {
            sv.requestFocus();
        }

        // Get the search magnifier icon view
        ImageView searchIcon = (ImageView)sv.findViewById(activity.getResources().getIdentifier("android:id/search_mag_icon", null, null));

        String searchIconUrl = MobileConfigManager.getInstance().getConfig().getSearchLayout().getSearchIconUrl();

        // With a configured URL, Glide loads it and shows the bundled icon until it arrives;
        // otherwise the bundled icon is set directly.
        if (!TextUtils.isEmpty(searchIconUrl)) {
            Glide.with(activity).load(searchIconUrl).placeholder(R.drawable.ic_search_white).dontAnimate().into(searchIcon);
        } else {
            searchIcon.setImageResource(R.drawable.ic_search_white);
        }

        IconHelper.setIconTint(searchIcon, MobileConfigManager.getInstance().getConfig().getIosTintColor());

        int searchTextColor = MobileConfigManager.getInstance().getActionBarTextColor();
        EditText searchEditText = (EditText) sv.findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        searchEditText.setTextColor(searchTextColor);

        try {
            AutoCompleteTextView autoComplete = (AutoCompleteTextView) sv.findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null,null));

            // Reflection on a private TextView field; any failure, such as the field not existing,
            // is only logged.
            Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursor.setAccessible(true);
            cursor.set(autoComplete, 0);
        } catch (Exception e) {
            logger.warnWithException("Unable to set search view cursor color", e);
        }

        // Drops any focus the field picked up during setup when no keyboard is wanted.
        if (!showSoftKeyboard) {
            sv.clearFocus();
        }

        return sv;
    }
}
