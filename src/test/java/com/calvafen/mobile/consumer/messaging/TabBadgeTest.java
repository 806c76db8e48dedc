/*
 * Builds a top-tab config with two extra tabs for the chat and inbox links, then launches the home
 * screen and reads each tab's unread badge. It then changes the unread state twice, first by
 * opening an inbox message and then by signing in, and reads the badges again. The config edits
 * happen after the backend starts and before the first launch, so the launch reads the edited
 * seed.
 */
package com.calvafen.mobile.consumer.messaging;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.google.gson.JsonObject;
import com.gpshopper.charlotterusse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.StandInServer;

/**
 * Top tabs linking the style chat and the inbox show their unread counts (one test: the app keeps
 * the first mobile config it loads for the whole process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabBadgeTest {
    private final AppDriver driver = new AppDriver();

    /**
     * Appends a tab whose Position is the array's current size, so tabs added in order get
     * consecutive positions after the seed's own. For example, if the seed had three tabs, Chat
     * would get 3 and Inbox 4.
     */
    private static void addTab(JsonObject config, String label, String link) {
        JsonObject tab = new JsonObject();
        tab.addProperty("LayoutLabel", label);
        tab.addProperty("Position", config.getAsJsonArray("tabs").size());
        tab.addProperty("DeepLink", link);
        config.getAsJsonArray("tabs").add(tab);
    }

    /**
     * Finds the tab by its title text and reads the count view in the same parent. A hidden count
     * gives an empty string, so a tab with nothing unread compares equal to "".
     */
    private static String badge(Activity main, String tab) {
        View title = Ui.find(main.getWindow().getDecorView(), tab);
        TextView count = ((View) title.getParent()).findViewById(R.id.tv_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void tabsCountUnreadConversationsAndInboxMessages() throws Exception {
        AppDriver.startBackend();
        JsonObject config = StandInServer.seed().getAsJsonObject("mobileConfig");
        // Turns the bottom navigation off so the config's tabs are shown at the top, where the
        // count view sits next to each title.
        config.getAsJsonObject("settings").addProperty("HasBottomNavigationOnAndroid", "false");
        addTab(config, "Chat", "calvafen://messagecenter");
        addTab(config, "Inbox", "calvafen://messageinbox");
        Activity main = driver.launch(null);
        // Before sign-in, the chat tab shows no count and the inbox shows two unread messages.
        assertEquals("", badge(main, "Chat"));
        assertEquals("2", badge(main, "Inbox"));

        Activity inbox = Ui.tap(driver, main, "Inbox");
        // Opening the Welcome message and coming back lowers the inbox count from 2 to 1.
        main = driver.back(Ui.tap(driver, inbox, "Welcome"));
        assertEquals("1", badge(main, "Inbox"));

        Activity login = driver.launch("com.calvafen.mobile://layout/L-LOGIN");
        Ui.type(login, "Email", "ava@shop.test");
        Ui.type(login, "Password", "Passw0rd!");
        Ui.tap(driver, login, "Sign in");
        // The chat badge is read on a fresh launch after sign-in. Before sign-in it was empty.
        assertEquals("1", badge(driver.launch(null), "Chat"));
    }
}
