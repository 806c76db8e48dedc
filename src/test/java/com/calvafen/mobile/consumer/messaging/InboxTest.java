/*
 * Drives the message inbox from the account screen and by link, and checks the order of the list,
 * bold titles for unread messages, a message's detail and its Open action, and marking unread or
 * deleting from the detail menu. Read state is checked by launching the inbox again and reading
 * each title's typeface, so it reflects what a new screen loads, not only the screen that is
 * already open.
 */
package com.calvafen.mobile.consumer.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.ui.messageInbox.MessageDetailActivity;
import com.calvafen.mobile.consumer.ui.messageInbox.MessageInboxActivity;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.gpshopper.charlotterusse.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The message inbox: the list, a message's detail and its link, read/unread, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InboxTest {
    /**
     * Link that opens the inbox directly, used to reload it after a change.
     */
    private static final String INBOX = "com.calvafen.mobile://messageinbox";
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * Unread messages show in bold: a null typeface counts as regular, and the bit test also
     * accepts bold italic.
     */
    private static boolean bold(Activity inbox, String title) {
        Typeface face = ((TextView) Ui.find(inbox.getWindow().getDecorView(), title)).getTypeface();
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void inboxListsTheMessagesAndOpensOneWithItsLink() {
        Activity inbox = Ui.tap(driver, Ui.tap(driver, driver.launch(null), "Account"), "Messages");
        assertEquals(MessageInboxActivity.class, inbox.getClass());
        List<String> texts = AppDriver.visibleTexts(inbox);
        // Takes the four texts that start at the first title, so their exact order is checked
        // whatever is shown above the list.
        assertEquals(texts.toString(), Arrays.asList("Linen is back", "New season", "Welcome", "Thanks for installing"),
                texts.subList(texts.indexOf("Linen is back"), texts.indexOf("Linen is back") + 4));
        // Welcome starts out unread.
        assertTrue(bold(inbox, "Welcome"));

        Activity detail = Ui.tap(driver, inbox, "Welcome");
        assertEquals(MessageDetailActivity.class, detail.getClass());
        assertTrue(AppDriver.visibleTexts(detail).containsAll(Arrays.asList("Welcome", "Thanks for installing",
                "Take 15% off your first order with a member code.", "Open")));
        Ui.tap(Ui.find(detail.getWindow().getDecorView(), "Open"));
        // The shadow records the intent that Open started instead of running it, so only the
        // target class is checked.
        assertEquals(PromotionDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // After it has been opened, Welcome is no longer bold in a new inbox, while the other
        // message is still unread.
        inbox = driver.launch(INBOX);
        assertFalse(bold(inbox, "Welcome"));
        assertTrue(bold(inbox, "Linen is back"));
    }

    @Test
    public void messageMarkedUnreadOrDeletedFromItsDetail() {
        driver.launch(null);
        Activity inbox = driver.launch(INBOX);
        Activity detail = Ui.tap(driver, inbox, "Welcome");
        // Marking unread from the detail menu returns to the inbox, where the title must be bold
        // again.
        inbox = Ui.menu(driver, detail, R.id.action_unread);
        assertEquals(MessageInboxActivity.class, inbox.getClass());
        assertTrue(bold(inbox, "Welcome"));

        detail = Ui.tap(driver, inbox, "Linen is back");
        inbox = Ui.menu(driver, detail, R.id.action_delete);
        assertEquals(MessageInboxActivity.class, inbox.getClass());
        assertFalse(AppDriver.visibleTexts(inbox).contains("Linen is back"));
        // A fresh launch shows the deletion lasts beyond the screen that was returned.
        assertFalse(AppDriver.visibleTexts(driver.launch(INBOX)).contains("Linen is back"));
    }
}
