/*
 * Reconfigures the seed before every test into another merchant's setup. That setup has no bottom
 * navigation and a toolbar profile icon with its own linked layout. It also has a drawer of three
 * deep-link items with sign-in visibility rules, and four top tabs with the inbox and chat at
 * positions 2 and 3. The tests read badges by tab position, page the Lookbook story tab and tap a
 * slide, and open the drawer before and after sign-in. The @Before edits run before each test's
 * first launch, which reads them.
 */
package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gpshopper.charlotterusse.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.StandInServer;

/**
 * Another merchant config on the same app: top tabs with a story tab and the inbox and chat tabs
 * (with unread badges), configured drawer items by sign-in state, and a toolbar profile icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MerchantConfigTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void merchantConfig() throws Exception {
        String base = AppDriver.startBackend();
        JsonObject config = StandInServer.seed().getAsJsonObject("mobileConfig");
        JsonObject settings = config.getAsJsonObject("settings");
        settings.addProperty("HasBottomNavigationOnAndroid", "false");
        settings.addProperty("MenuIconURL", base + "img/3c3f44.png?w=64&h=64");
        settings.addProperty("MenuDeepLink", "calvafen://layout/L-PROFILE");
        // The layout JSON is a string inside the setting's JSON string, so its quotes are escaped
        // twice: once for the inner JSON and once for Java.
        settings.addProperty("MenuDeepLinkLayout", "{\"LayoutName\": \"Profile\", \"LayoutJSON\":"
                + " \"[{\\\"child\\\": {\\\"type\\\": \\\"text\\\", \\\"text\\\": \\\"Your style profile\\\"}}]\"}");
        // The first item has no visibility rule. The other two are limited to the signed-out or
        // signed-in state, and the test expects #firstName to be replaced with the user's first
        // name.
        config.getAsJsonObject("specialActions").add("HamburgerMenu", JsonParser.parseString("{\"LayoutJSON\": ["
                + "{\"type\": \"DEEP_LINK\", \"iconType\": \"DEFAULT\", \"menuName\": \"Find a store\", \"deeplink\": \"calvafen://storesearch\"},"
                + "{\"type\": \"DEEP_LINK\", \"visibility\": \"SIGNED_OUT\", \"menuName\": \"Sign in or join\", \"deeplink\": \"calvafen://layout/L-LOGIN\"},"
                + "{\"type\": \"DEEP_LINK\", \"visibility\": \"SIGNED_IN\", \"menuName\": \"Hi #firstName\", \"deeplink\": \"calvafen://orderhistory\"}]}"));
        // Replaces the seed's tabs, so these Position values decide which index the helpers below
        // read.
        config.add("tabs", JsonParser.parseString("["
                + "{\"LayoutID\": \"L-HOME\", \"LayoutLabel\": \"Home\", \"Position\": 0},"
                + "{\"LayoutID\": \"L-LOOKBOOK\", \"LayoutLabel\": \"Lookbook\", \"Position\": 1},"
                + "{\"LayoutID\": \"L-INBOX\", \"LayoutLabel\": \"Messages\", \"Position\": 2, \"DeepLink\": \"calvafen://messageinbox\"},"
                + "{\"LayoutID\": \"L-CHAT\", \"LayoutLabel\": \"Style chat\", \"Position\": 3, \"DeepLink\": \"calvafen://messagecenter\"}]"));
    }

    private static TabLayout.Tab tab(Activity main, int position) {
        // Reads a tab from the top tab layout by index, which follows the Position values set in
        // the @Before method.
        return ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position);
    }

    private static String badge(Activity main, int position) {
        // The badge is the count view inside the tab's custom view. It reads as empty when hidden.
        TextView count = tab(main, position).getCustomView().findViewById(R.id.tv_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void tabsShowUnreadCountsAndAChatLinkJumpsToTheChatTab() throws Exception {
        // Launched once before sign-in, then launched again so the tabs are built for the
        // signed-in user.
        driver.launch(null);
        Ui.signIn(driver);
        Activity main = driver.launch(null);
        // Position 2 is the inbox with two unread messages, and position 3 is the chat with one
        // unread conversation.
        assertEquals("2", badge(main, 2));
        assertEquals("1", badge(main, 3));

        // A chat link with a conversation id selects the chat tab on the main screen. Only after
        // animate has run the switch are the current tab and title read.
        main = driver.launch("com.calvafen.mobile://chat?id=CV1");
        Ui.animate(main);
        assertEquals("Style chat", ((MainActivity) main).getCurrentTab().getLayoutLabel());
        assertEquals("Style chat", ((MainActivity) main).getSupportActionBar().getTitle());
    }

    @Test
    public void storyTabPagesItsSlidesAndATapOpensTheSlidesLink() throws Exception {
        Activity main = driver.launch(null);
        // Selecting the Lookbook tab and settling loads its story pager, which must hold two
        // slides.
        tab(main, 1).select();
        AppDriver.settle(main);
        ViewPager story = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, story.getAdapter().getCount());
        // A down and an up at the same point 50 ms apart make a tap, not a swipe, on the current
        // slide. follow then picks up the screen that the slide's link started.
        long now = SystemClock.uptimeMillis();
        story.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        Activity product = driver.follow(main);
        assertEquals("ProductDetailActivity", product.getClass().getSimpleName());
        assertTrue(AppDriver.visibleTexts(product).toString(), AppDriver.visibleTexts(product).contains("Linen Button Shirt"));
    }

    @Test
    public void drawerItemsFollowTheSignInStateAndTheProfileIconOpensItsLayout() throws Exception {
        Activity main = driver.launch(null);
        shadowOf(main).clickMenuItem(android.R.id.home);
        Ui.animate(main);
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Find a store", "Sign in or join")));
        // While signed out, the signed-in greeting item must be absent.
        assertFalse(texts.toString(), texts.contains("Hi Ava"));
        assertEquals("StoresActivity", Ui.tap(driver, main, "Find a store").getClass().getSimpleName());

        // After sign-in, the drawer is read on a fresh launch. It shows the greeting with the
        // first name filled in and hides the signed-out item.
        Ui.signIn(driver);
        main = driver.launch(null);
        shadowOf(main).clickMenuItem(android.R.id.home);
        Ui.animate(main);
        texts = AppDriver.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Hi Ava"));
        assertFalse(texts.toString(), texts.contains("Sign in or join"));

        // The toolbar's profile icon opens the MenuDeepLink layout, which shows
        // MenuDeepLinkLayout's title and text.
        main.findViewById(R.id.action_profile_image).performClick();
        Activity profile = driver.follow(main);
        assertEquals("SingleLayoutActivity", profile.getClass().getSimpleName());
        assertTrue(AppDriver.visibleTexts(profile).containsAll(java.util.Arrays.asList("Your style profile", "Profile")));
    }
}
