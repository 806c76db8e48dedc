/*
 * Drives the app through AppDriver to check the rating flow, then reads what the app left behind:
 * the intent of the next started activity, dialog state through Robolectric's ShadowDialog, and
 * the counters in the appRaterPref shared preferences. Each test starts the backend before its
 * first launch. A launch passes null for a plain start or a deep-link URI to open a screen
 * directly. JUnit builds a new instance for each test, so the driver field is not shared between
 * tests.
 */
package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The in-app rating: the account layout's rate cell sends the user to the store; launches are
 * counted, and once the rating is due the fourth product opened asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class RaterTest {
    private final AppDriver driver = new AppDriver();

    /** Opens the Account tab and taps its rate cell, which shows the rating prompt. */
    private Activity accountWithRatingPrompt() throws Exception {
        AppDriver.startBackend();
        Activity main = Ui.tap(driver, driver.launch(null), "Account");
        Ui.tap(driver, main, "Rate the app");
        return main;
    }

    @Test
    public void rateItOpensTheStoreListing() throws Exception {
        // The helper leaves the prompt open, so the latest dialog below is that prompt.
        Activity main = accountWithRatingPrompt();
        Dialog rating = ShadowDialog.getLatestDialog();
        Ui.tap(Ui.find(rating.getWindow().getDecorView(), "Yes, rate it"));
        // The store intent must name this app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(rating.isShowing());
    }

    @Test
    public void rateItWithNoStoreAppStillClosesThePrompt() throws Exception {
        accountWithRatingPrompt();
        Dialog rating = ShadowDialog.getLatestDialog();
        // With activity checking on, Robolectric throws when no activity resolves the intent, as
        // on a device without a store app; the app must still close the prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        Ui.tap(Ui.find(rating.getWindow().getDecorView(), "Yes, rate it"));
        assertFalse(rating.isShowing());
    }

    @Test
    public void theFifthLaunchMakesTheRatingDue() throws Exception {
        AppDriver.startBackend();
        SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("appRaterPref", 0);
        // Four plain launches bump the counter but leave the due flag unset; the fifth sets it.
        for (int launch = 1; launch <= 4; launch++) driver.launch(null);
        assertEquals(4, prefs.getLong("launchCountMainActivity", 0));
        assertFalse(prefs.getBoolean("app_launched_n_time", false));
        driver.launch(null);
        assertTrue(prefs.getBoolean("app_launched_n_time", false));
    }

    /**
     * Scans every dialog shown so far, not only the latest, because other dialogs may open after
     * the prompt; a match must be showing and contain the rate button text.
     */
    private static boolean ratingShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Ui.find(dialog.getWindow().getDecorView(), "Yes, rate it") != null) return true;
        }
        return false;
    }

    @Test
    public void afterTwoCartVisitsTheFourthProductOpenedAsksForARating() throws Exception {
        AppDriver.startBackend();
        SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("appRaterPref", 0);
        driver.launch(null);
        // One plain launch plus two cart deep links are enough to set the due flag here, unlike
        // the five plain launches in the test above.
        for (int visit = 1; visit <= 2; visit++) driver.launch("com.calvafen.mobile://cart");
        assertEquals(2, prefs.getLong("launchCountCart", 0));
        assertTrue(prefs.getBoolean("app_launched_n_time", false));
        // Three product opens show no prompt; the fourth does.
        for (int click = 1; click <= 3; click++) driver.launch("com.calvafen.mobile://product/WT100");
        assertFalse(ratingShowing());
        driver.launch("com.calvafen.mobile://product/WT100");
        assertTrue(ratingShowing());
    }
}
