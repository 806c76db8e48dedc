/*
 * Opens content links under the app's own scheme on an already-launched app. Each test checks the
 * resulting screen, the URL its web view requested, the intents sent outside the app, the backend
 * requests or a stored preference. The @Before method runs before every test, so each one starts
 * with a running backend and a home screen that has already been launched. loaded reads the last
 * URL requested by the first web view, so query parameters can be compared without any network.
 */
package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.volley.Request;
import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.session.NotificationHelper;
import com.calvafen.mobile.consumer.ui.event.ViewCodeActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.gpshopper.charlotterusse.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Content links opened on a returning user's app: web pages (with the config's tracking
 * parameters), phone and mail links, an event's code, the radio and the notification switches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentTest {
    /**
     * Prefix for the deep links. The route and its encoded argument follow it.
     */
    private static final String LINK = "com.calvafen.mobile://";
    private final AppDriver driver = new AppDriver();

    @Before
    public void returningUser() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
    }

    /**
     * Takes the first WebView in the window. On a screen without one, get(0) throws, so a test
     * that expects no page checks for an empty list instead.
     */
    private static Uri loaded(Activity web) {
        WebView page = Ui.all(web.getWindow().getDecorView(), WebView.class).get(0);
        return Uri.parse(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void webLinkLoadsItsPageWithTheConfigTrackingParametersFirst() {
        // The page carries its own utm_source and fit values, so the test can see which value wins
        // when the config adds a parameter of the same name.
        String page = "https://shop.example/size-guide?utm_source=mail&fit=slim";
        Activity web = driver.launch(LINK + "url/" + Uri.encode(page));
        assertEquals(WebViewActivity.class, web.getClass());
        Uri url = loaded(web);
        // Clearing the query shows that the scheme, host and path pass through unchanged.
        assertEquals("https://shop.example/size-guide", url.buildUpon().clearQuery().toString());
        // the config's tracking parameters first and winning, then the page's own
        List<String> names = new ArrayList<>(url.getQueryParameterNames());
        // getQueryParameterNames keeps first-appearance order. The three config parameters come
        // first, and only fit remains from the page, because the page's utm_source shares a name
        // with a config parameter.
        assertEquals(Arrays.asList("fit"), names.subList(3, names.size()));
        // For a duplicated name, getQueryParameter returns the first occurrence, which is the
        // config's value.
        assertEquals("samplevendor", url.getQueryParameter("utm_source"));
        // With hideDefaultUTM set, the page URL loads exactly as given.
        web = driver.launch(LINK + "url/" + Uri.encode(page) + "?hideDefaultUTM=true");
        assertEquals(page, loaded(web).toString());
    }

    @Test
    public void pageNeedingTheLoginAsksForItFirstThenLoads() {
        // With shouldSendLoginCookies set, a signed-out user sees a dialog before any web view is
        // created.
        Activity web = driver.launch(LINK + "url/" + Uri.encode("https://shop.example/orders") + "?shouldSendLoginCookies=true");
        assertTrue(Ui.all(web.getWindow().getDecorView(), WebView.class).isEmpty());
        // Accepting the dialog opens sign-in. follow picks up that screen, and once the user is
        // signed in, the requested page loads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        web = Ui.signIn(driver, driver.follow(web));
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals("shop.example/orders", loaded(web).getHost() + loaded(web).getPath());
    }

    @Test
    public void phoneAndMailLinksGoToTheDialerAndMail() {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4155550100"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        driver.launch(LINK + "url/" + Uri.encode("tel:4155550100"));
        driver.launch(LINK + "url/" + Uri.encode("mailto:help@brand.example"));
        // The driver records intents that leave the app in order: the dial intent first, then the
        // mail intent.
        assertEquals(2, driver.outside.size());
        assertEquals(Intent.ACTION_DIAL, driver.outside.get(0).getAction());
        assertEquals("tel:4155550100", driver.outside.get(0).getDataString());
        assertEquals(Intent.ACTION_SENDTO, driver.outside.get(1).getAction());
        assertEquals("mailto:help@brand.example", driver.outside.get(1).getDataString());
    }

    @Test
    public void eventShowsItsCodeAndASavedEventIsRemovedFromTheWishlist() throws Exception {
        Ui.signIn(driver);
        // The #save link is opened before the Save tap below, which the test expects to remove the
        // event from the wishlist.
        Activity event = driver.launch(LINK + "event/EV100#save");
        assertTrue(AppDriver.visibleTexts(event).contains("Spring styling night"));
        Activity code = Ui.tap(driver, event, "View code");
        assertEquals(ViewCodeActivity.class, code.getClass());
        assertTrue(AppDriver.visibleTexts(code).containsAll(java.util.Arrays.asList("Spring styling night", "EV100")));
        // The code screen must render an image for the code, not just its text.
        assertNotNull(((ImageView) code.findViewById(R.id.event_code_image)).getDrawable());

        event = driver.back(code);
        // Requests are cleared and debug logging is turned on just before the tap, so the first
        // recorded request and the awaited hit both belong to the tap.
        AppDriver.sentRequests().clear();
        com.adobe.mobile.Config.setDebugLogging(true);
        Ui.tap(event, "Save");
        assertEquals("Spring styling night was removed from your wishlist.", Ui.toast());
        // The first request after the tap must be a DELETE for the wishlist entry named by the
        // event code.
        Request<?> remove = AppDriver.sentRequests().get(0);
        assertEquals(Request.Method.DELETE, remove.getMethod());
        assertTrue(remove.getUrl(), remove.getUrl().endsWith("wishlist/EV100"));
        AnalyticsTest.hitsUntil("&action=event23&"); // tracked as a removal, as products and promotions are
    }

    @Test
    public void radioLinkTunesToItsStationAndPlays() {
        // The player opens ready to play, and its texts switch to Playing and Pause after Play is
        // tapped.
        Activity player = driver.launch(LINK + "feedfm/local");
        assertTrue(AppDriver.visibleTexts(player).containsAll(java.util.Arrays.asList("Local radio", "Ready to play")));
        Ui.tap(player, "Play");
        assertTrue(AppDriver.visibleTexts(player).containsAll(java.util.Arrays.asList("Playing", "Pause")));
    }

    @Test
    public void nearbyStoreAlertsSwitchedOffIsKeptAndSentToTheBackend() throws Exception {
        Activity settings = driver.launch(LINK + "notifications");
        // Clearing before the tap makes the first recorded request the settings update.
        AppDriver.sentRequests().clear();
        Ui.tap(settings, "Nearby store alerts");
        assertFalse(NotificationHelper.areStoreNotificationsEnabled());
        Request<?> sent = AppDriver.sentRequests().get(0);
        assertTrue(sent.getUrl(), sent.getUrl().endsWith("appsettings"));
        // The body carries the flag as the string "FALSE", not as a JSON boolean.
        assertTrue(new String(sent.getBody(), "UTF-8").contains("\"NearbyNotifications\":\"FALSE\""));
        // Reopening the screen shows the switch still off, so the change was kept, not just sent.
        settings = driver.launch(LINK + "notifications");
        assertFalse(Ui.all(settings.getWindow().getDecorView(), CheckBox.class).get(0).isChecked());
    }
}
