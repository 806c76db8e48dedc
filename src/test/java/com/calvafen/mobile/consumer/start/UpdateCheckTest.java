package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.google.gson.JsonObject;
import com.gpshopper.charlotterusse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StandInServer;

/**
 * The update check the home screen runs (once per 10 minutes of the process, so once per test
 * JVM): a layout the merchant changed since the config loaded brings up the update button, which
 * shows it; a newer app version is suggested in a dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpdateCheckTest {
    @Test
    public void changedLayoutShowsAfterTheUpdateButtonAndANewerVersionIsSuggested() throws Exception {
        AppDriver.startBackend();
        AppDriver driver = new AppDriver();
        // a fresh install opened from a link (no config cached yet: the retry panel) stays off the
        // home screen, so the process has not checked for updates yet
        Activity splash = driver.launch("com.calvafen.mobile://cart");
        // Retry loads the config and goes on to the linked cart, still without the home screen.
        splash.findViewById(R.id.retry_request_button).performClick();
        assertEquals("CartActivity", driver.follow(splash).getClass().getSimpleName());
        JsonObject home = StandInServer.seed().getAsJsonObject("layouts").getAsJsonObject("L-HOME");
        // Cell 1's text changes; seeing Picked for spring later shows the changed layout was
        // loaded.
        home.getAsJsonArray("cells").get(1).getAsJsonObject().getAsJsonObject("child").addProperty("text", "Picked for spring");
        // Marked updated a minute ahead so it is later than when the config loaded.
        home.addProperty("updated", System.currentTimeMillis() + 60000);
        // latest 1.1 is expected to read as newer than the installed version and bring up the
        // dialog.
        StandInServer.seed().getAsJsonObject("merchant").getAsJsonObject("appVersion").addProperty("latest", "1.1");

        Activity main = driver.launch(null);
        assertEquals(MainActivity.class, main.getClass());
        AlertDialog suggestion = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(Ui.find(suggestion.getWindow().getDecorView(), "A new version of the app is available. Update now?"));
        // The suggestion is dismissed with its negative button before the update button is used.
        suggestion.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        View update = main.findViewById(R.id.update_button);
        assertEquals(View.VISIBLE, update.getVisibility());
        Ui.tap(update);
        AppDriver.settle(main);
        // The button hides once tapped and the changed layout is shown.
        assertEquals(View.GONE, update.getVisibility());
        assertTrue(AppDriver.visibleTexts(main).contains("Picked for spring"));
    }
}
