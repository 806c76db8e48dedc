/*
 * Feeds pushes to the app as Play services would and checks what the notification manager holds: a
 * repeated push shows once, tapping it opens the link's target and the backend marks that inbox
 * message READ, and a chat push while its thread is open refreshes the thread without a
 * notification. It also checks the device registration bodies sent over Volley at start and after
 * a token refresh, and the home screen's notify-me action. The pushed message is taken from the
 * backend's inbox, so the push matches a message the server knows.
 */
package com.calvafen.mobile.consumer.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.intentservices.GcmIntentService;
import com.calvafen.mobile.consumer.intentservices.PSIDListenerService;
import com.calvafen.mobile.consumer.session.GcmRegistration;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gpshopper.charlotterusse.R;
import com.stfalcon.chatkit.messages.MessageInput;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Push messages (shown, de-duplicated, opened; chat pushes refresh the open thread) and "notify me". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** Hands a push to the app's listener service as Play services would, and lets the app finish with it. */
    static void push(JsonObject notification) throws Exception {
        // Push data values are strings, so the message JSON goes in as text under the notification
        // key.
        Bundle data = new Bundle();
        data.putString("gcmType", "NOTIFICATION");
        data.putString("notification", notification.toString());
        GcmListenerService.deliverMessage(RuntimeEnvironment.getApplication(), GcmIntentService.class, "sender", data);
    }

    static List<Notification> shown() {
        // Reads the posted notifications through Robolectric's shadow; cancelled ones drop out of
        // this list, which the later zero counts rely on.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** Taps a shown notification: its content intent starts the app; returns the screen that stays. */
    static Activity open(AppDriver driver, Notification notification) {
        // The intent saved in the content PendingIntent is replayed into the config wait screen,
        // and follow then moves on to the screen it forwards to.
        return driver.follow(Robolectric.buildActivity(WaitForMobileConfigActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get());
    }

    private static JsonObject inboxMessage(String title) throws Exception {
        // Fetched fresh on each call, so a second lookup sees the status after the notification
        // was opened; a title with no match fails the test.
        for (JsonElement m : Backend.get("v1/messages?installationId=" + DeviceRegistrar.getInstallationId()).getAsJsonArray("messageList")) {
            if (title.equals(m.getAsJsonObject().get("title").getAsString())) return m.getAsJsonObject();
        }
        throw new AssertionError("no inbox message " + title);
    }

    @Test
    public void pushShowsOnceAndOpensItsLinkAsRead() throws Exception {
        Activity home = driver.launch(null);
        JsonObject message = inboxMessage("Linen is back");
        push(message);
        // The same message is pushed twice, and only one notification may appear.
        push(message);
        AppDriver.settle(home);
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("Linen is back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Our linen shirt returns in two colours.", notification.extras.getString(Notification.EXTRA_TEXT));

        Activity product = open(driver, notification);
        assertEquals(ProductDetailActivity.class, product.getClass());
        assertTrue(AppDriver.visibleTexts(product).contains("Linen Button Shirt"));
        // Opening the notification removes it, and the backend then reports the message as READ.
        assertEquals(0, shown().size());
        assertEquals("READ", inboxMessage("Linen is back").get("status").getAsString());
    }

    @Test
    public void chatPushBringsTheStylistsReplyIntoTheOpenThread() throws Exception {
        driver.launch(null);
        Ui.signIn(driver, driver.launch(MessageCenterTest.MESSAGE_CENTER));
        Activity thread = Ui.tap(driver, driver.launch(MessageCenterTest.MESSAGE_CENTER), "Outfit for a summer wedding");
        MessageInput input = thread.findViewById(R.id.input);
        input.getInputEditText().setText("Do you have a linen shirt?");
        Ui.tap(input.getButton());
        AppDriver.settle(thread);
        assertTrue(AppDriver.visibleTexts(thread).contains("Do you have a linen shirt?"));

        // Takes the first conversation the backend lists for the seeded customer; its id goes into
        // the push's id and its chat deep link.
        String conversation = Backend.get("/v1/personalization/conversations?customerEmailId=C1001&loyalty=Gold")
                .getAsJsonArray("conversations").get(0).getAsJsonObject().get("conversationId").getAsString();
        JsonObject chat = new JsonObject();
        chat.addProperty("id", "M-" + conversation);
        chat.addProperty("campaignId", "CHAT");
        chat.addProperty("title", "New message");
        chat.addProperty("message", "Noor replied");
        chat.addProperty("deepLink", "calvafen://chat?id=" + conversation);
        push(chat);
        AppDriver.settle(thread);
        // The open thread refreshes, so its first text now starts with the reply, and no
        // notification is posted while the thread is open.
        assertTrue(AppDriver.visibleTexts(thread).toString(), AppDriver.visibleTexts(thread).get(0).startsWith("Here are "));
        assertEquals(0, shown().size());
    }

    /** The bodies of the device registrations the app sent in this JVM, oldest first. */
    private static List<JsonObject> registrations() throws Exception {
        List<JsonObject> bodies = new java.util.ArrayList<>();
        // The sent requests are copied to an array before the loop, so requests the app adds
        // meanwhile cannot disturb it; only URLs ending in /device are kept, and their bodies are
        // parsed as UTF-8 JSON.
        for (com.android.volley.Request<?> r : AppDriver.sentRequests().toArray(new com.android.volley.Request<?>[0])) {
            if (r.getUrl().endsWith("/device")) bodies.add(new JsonParser().parse(new String(r.getBody(), "UTF-8")).getAsJsonObject());
        }
        return bodies;
    }

    @Test
    public void startRegistersForPushAndATokenRefreshRegistersTheSameInstall() throws Exception {
        Activity home = driver.launch(null);
        String token = GcmRegistration.getRegistrationId().get();
        String installation = DeviceRegistrar.getInstallationId();
        // before counts the registrations sent so far; the latest must carry the current push
        // token.
        int before = registrations().size();
        assertEquals(token, registrations().get(before - 1).get("PushRegistrationID").getAsString());

        // Starting the token refresh service should send another registration; the loop settles
        // until a new body appears or 20 s pass.
        Robolectric.buildService(PSIDListenerService.class).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 20000; registrations().size() == before && System.currentTimeMillis() < end; ) {
            AppDriver.settle(home);
        }
        AppDriver.settle(home);
        // The new registration keeps the same installation id and token, and the stored
        // installation id has not changed.
        JsonObject again = registrations().get(before);
        assertEquals(installation, again.get("InstallationID").getAsString());
        assertEquals(token, again.get("PushRegistrationID").getAsString());
        assertEquals(installation, DeviceRegistrar.getInstallationId());
    }

    @Test
    public void notifyMeSubscribesToTheProduct() {
        Activity home = driver.launch(null);
        // Notify me answers with a toast and changes the label; a fresh launch still shows the new
        // label, so the subscription outlasts the screen.
        Ui.tap(home, "Notify me");
        assertEquals("We'll let you know about Cord Trouser.", ShadowToast.getTextOfLatestToast());
        Ui.find(home, "You're on the list");
        Ui.find(driver.launch(null), "You're on the list");
    }
}
