/*
 * Opens the live chat by link, waits for the operator's greeting, then checks that a sent question
 * gets the hours reply and clears the input, and that ending the chat disables input and send.
 * Replies come in on another thread, so waitFor keeps settling the activity and reading its texts
 * until one starts with the expected prefix or twenty seconds pass.
 */
package com.calvafen.mobile.consumer.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.ui.bchat.ChatActivity;
import com.gpshopper.charlotterusse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live operator chat of the belnetra link (form posts and a long-poll stream). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveChatTest {
    private static final String CHAT = "com.calvafen.mobile://belnetra/store:local-chat-key";
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** The chat stream answers on its own thread: settles until the screen shows the text. */
    private static void waitFor(Activity chat, String text) {
        // Deadline of 20000 ms. Each pass settles the activity before reading, so that UI updates
        // already posted are applied; matching by prefix accepts a reply that goes on past the
        // expected start.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            AppDriver.settle(chat);
            if (AppDriver.visibleTexts(chat).stream().anyMatch(t -> t.startsWith(text))) return;
        }
        // On timeout the message lists everything on the screen, to show what arrived instead.
        throw new AssertionError("no \"" + text + "\" on the chat: " + AppDriver.visibleTexts(chat));
    }

    private Activity openChat() {
        driver.launch(null);
        Activity chat = driver.launch(CHAT);
        assertEquals(ChatActivity.class, chat.getClass());
        // Every test starts from a connected chat with the greeting shown.
        waitFor(chat, "Hi, this is Sam. How can I help?");
        return chat;
    }

    @Test
    public void theOperatorAnswersTheVisitorsMessage() {
        Activity chat = openChat();
        assertTrue(AppDriver.visibleTexts(chat).contains("You are chatting with Sam"));
        Ui.type(chat, R.id.bchat_input, "When are you open today?");
        Ui.tap(chat, "Send");
        waitFor(chat, "Today's hours: Calvafen Union Square");
        assertTrue(AppDriver.visibleTexts(chat).contains("When are you open today?"));
        // The input is emptied once the message is sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.bchat_input)).getText().toString());
    }

    @Test
    public void anEndedChatTakesNoMoreMessages() {
        Activity chat = openChat();
        Ui.tap(chat, "End");
        // Waiting for the ended text first keeps the control checks from running before the screen
        // has taken in the end.
        waitFor(chat, Ui.string(R.string.bchat_ended));
        assertFalse(chat.findViewById(R.id.bchat_input).isEnabled());
        assertFalse(chat.findViewById(R.id.bchat_send).isEnabled());
    }
}
