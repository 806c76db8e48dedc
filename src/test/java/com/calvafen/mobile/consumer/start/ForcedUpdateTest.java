/*
 * Raises the seed merchant's latest and minimum app versions before the launch. It then checks
 * that the forced-update screen replaces the home screen, and that the update button starts a
 * store intent for the app's own package.
 */
package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.ui.misc.ForcedUpdateActivity;
import com.google.gson.JsonObject;
import com.gpshopper.charlotterusse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInServer;

/** A minimum app version above this one replaces the home screen with the update screen. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {
    @Test
    public void versionBelowTheMinimumIsSentToTheStore() throws Exception {
        AppDriver.startBackend();
        JsonObject version = StandInServer.seed().getAsJsonObject("merchant").getAsJsonObject("appVersion");
        version.addProperty("latest", "1.1");
        // The running build's version must be below 1.1 for this minimum to force the update.
        version.addProperty("minimum", "1.1");
        Activity screen = new AppDriver().launch(null);
        assertEquals(ForcedUpdateActivity.class, screen.getClass());
        screen.findViewById(R.id.update).performClick();
        // The market URI is built from the screen's package name, so it follows whatever package
        // the test build runs as.
        assertEquals("market://details?id=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
