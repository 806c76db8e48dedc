/*
 * Reads the raw licences resource as UTF-8 into one string and shows it in a padded TextView
 * inside a ScrollView, built in code with no layout file. If reading fails, the screen finishes
 * with an error instead of showing partial text.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The open-source licences of the libraries in the app, from res/raw/licenses.txt.
 */
public class LicenseActivity extends AbstractStyledActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text;
        // try-with-resources closes the reader and the raw stream under it even when reading
        // throws.
        try (Reader reader = new InputStreamReader(getResources().openRawResource(R.raw.licenses), Charsets.UTF_8)) {
            text = CharStreams.toString(reader);
        } catch (IOException e) {
            finishWithError("Licences unreadable: " + e);
            // Returning here skips building the views for a screen that is already finishing.
            return;
        }
        TextView textView = new TextView(this);
        // 16dp becomes pixels for this device's density and is used on all four sides.
        int padding = ViewUtils.dpToPx(16, this);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.licenses_title);
    }

    @Override
    protected String getScreenName() {
        return "LICENSES";
    }
}
