/*
 * Covers the style chat: the sign-in gate, the conversation list with its unread count and ended
 * state, opening a thread, the stylist's picks bundle, sending, a conversation that has ended, and
 * a new style request. Every test but the first uses signedInCenter, which signs in through the
 * center's link and launches it again, so each starts on the list with a session. MESSAGE_CENTER
 * has package access because the notification tests use it too.
 */
package com.calvafen.mobile.consumer.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.product.ProductBundleActivity;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterActivity;
import com.gpshopper.charlotterusse.R;
import com.stfalcon.chatkit.messages.MessageInput;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The style chat (message center): sign-in gate, the conversation list, a thread, sending, a style request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageCenterTest {
    static final String MESSAGE_CENTER = "com.calvafen.mobile://messagecenter";
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** Signs in through the message center's own gate and opens it again. */
    private Activity signedInCenter() {
        driver.launch(null);
        // Launched with no session, the link lands on the sign-in gate; after signing in,
        // launching it again reaches the list.
        Ui.signIn(driver, driver.launch(MESSAGE_CENTER));
        return driver.launch(MESSAGE_CENTER);
    }

    @Test
    public void styleChatAsksForSignInThenListsTheConversations() {
        Activity account = Ui.tap(driver, driver.launch(null), "Account");
        Activity gate = Ui.tap(driver, account, "Style chat");
        // With no session, the account's Style chat item opens merchant sign-in instead of the
        // chat.
        assertEquals(MerchantSignInActivity.class, gate.getClass());
        Activity home = Ui.signIn(driver, gate);
        // After sign-in, the same path leads to the center itself.
        Activity center = Ui.tap(driver, Ui.tap(driver, home, "Account"), "Style chat");
        assertEquals(MessageCenterActivity.class, center.getClass());
        List<String> texts = AppDriver.visibleTexts(center);
        // "1" is the unread count on the wedding conversation, and the next test shows it gone
        // once that thread is opened; the ended conversation's row ends in Ended.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Style chat", "Outfit for a summer wedding",
                "Lovely! A wrap dress would be perfect.", "1", "Gift for my brother", "Thanks, I ordered one!")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("Ended")));
    }

    @Test
    public void openingAConversationShowsTheThreadAndMarksItRead() {
        Activity thread = Ui.tap(driver, signedInCenter(), "Outfit for a summer wedding");
        List<String> texts = AppDriver.visibleTexts(thread);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("I need an outfit for a summer wedding.", "Lovely! A wrap dress would be perfect.")));
        // A conversation that is still open keeps its input enabled.
        assertTrue(((MessageInput) thread.findViewById(R.id.input)).getInputEditText().isEnabled());
        // Reloading the list after viewing the thread shows its unread count is gone.
        assertFalse(AppDriver.visibleTexts(driver.launch(MESSAGE_CENTER)).contains("1"));
    }

    @Test
    public void stylistsPicksOpenAsAProductBundle() {
        Activity thread = Ui.tap(driver, signedInCenter(), "Outfit for a summer wedding");
        // The picks card is found by its content description, which gives the pick count and the
        // stylist.
        Ui.tap(Ui.described(thread, "1 picks from Noor"));
        Activity bundle = driver.follow(thread);
        assertEquals(ProductBundleActivity.class, bundle.getClass());
        assertTrue(AppDriver.visibleTexts(bundle).toString(), AppDriver.visibleTexts(bundle).contains("Wrap Midi Dress"));
        // The bundle shows the price of its single pick as a dollar amount.
        assertEquals("$99.00", ((TextView) bundle.findViewById(R.id.bundle_price)).getText().toString());
    }

    @Test
    public void sentMessageJoinsTheThread() {
        Activity thread = Ui.tap(driver, signedInCenter(), "Outfit for a summer wedding");
        MessageInput input = thread.findViewById(R.id.input);
        input.getInputEditText().setText("Do you have linen shirts?");
        // Tapping the chat library's send button posts the text; after settling, it appears in the
        // thread and the input is empty.
        Ui.tap(input.getButton());
        AppDriver.settle(thread);
        assertTrue(AppDriver.visibleTexts(thread).contains("Do you have linen shirts?"));
        assertEquals("", input.getInputEditText().getText().toString());
    }

    @Test
    public void endedConversationCannotBeAnswered() {
        Activity thread = Ui.tap(driver, signedInCenter(), "Gift for my brother");
        MessageInput input = thread.findViewById(R.id.input);
        // An ended conversation disables the input and puts the ended notice in the field's own
        // text, not in a hint.
        assertFalse(input.getInputEditText().isEnabled());
        assertEquals("This conversation has ended.", input.getInputEditText().getText().toString());
    }

    @Test
    public void styleRequestOpensItsNewConversation() {
        Activity quiz = Ui.tap(driver, signedInCenter(), "New style request");
        // The answers are a recipient, a category and free text; the new conversation's first
        // message joins all three in the form asserted below.
        Ui.tap(Ui.find(quiz.getWindow().getDecorView(), "Someone else"));
        Ui.tap(Ui.find(quiz.getWindow().getDecorView(), "Dresses"));
        Ui.type(quiz, "Tell your stylist more", "A dress for my sister's graduation");
        Activity chat = Ui.tap(driver, quiz, "Get styled");
        assertEquals(MessageCenterActivity.class, chat.getClass());
        List<String> texts = AppDriver.visibleTexts(chat);
        assertTrue(texts.toString(), texts.contains("Request for Someone else, looking for Dresses: A dress for my sister's graduation"));
    }
}
