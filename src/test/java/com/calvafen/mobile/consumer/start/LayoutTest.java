/*
 * Checks screens built from the seed backend's layouts: how home cells are styled, which cell
 * kinds a linked layout shows, where each tapped cell navigates, and the account cells for
 * sign-up, the rating dialog's feedback form and sign-out. Each test starts the backend and
 * launches the home screen itself. Views are found by their visible text, and bold is judged by
 * either a bold typeface or fake-bold paint.
 */
package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.VideoSlideView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Layout screens built from the backend's layouts: the home tab's and a linked layout's cells as
 * the layout styles them, and what their taps do (screens, back, home, sign-up, sign-out, quiz,
 * the rating dialog and its feedback).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LayoutTest {
    private final AppDriver driver = new AppDriver();

    private static TextView text(Activity screen, String text) {
        // Casts whatever view is found for the text, so a view that is not a TextView would throw
        // ClassCastException.
        return (TextView) Ui.find(screen, text);
    }

    private static boolean bold(TextView view) {
        // && binds tighter than ||, so this reads as (typeface set and bold) or fake bold. A null
        // typeface falls through to the fake-bold check.
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0 || view.getPaint().isFakeBoldText();
    }

    @Test
    public void homeCellsAreStyledAsTheLayoutSays() throws Exception {
        AppDriver.startBackend();
        Activity main = driver.launch(null);
        TextView overlay = text(main, "New season linen");
        // The overlay's text colour comes from the layout, which sets it to white.
        assertEquals(Color.WHITE, overlay.getCurrentTextColor());
        assertTrue(bold(overlay));
        assertTrue(bold(text(main, "Picked for you")));
        assertFalse(bold(text(main, "Take the style quiz")));
        assertTrue(AppDriver.visibleTexts(main).containsAll(Arrays.asList("Linen Button Shirt", "10% off your order")));
    }

    @Test
    public void linkedLayoutShowsItsTimerEventWebVideoAndInstagramCells() throws Exception {
        AppDriver.startBackend();
        Activity explore = Ui.tap(driver, driver.launch(null), "Explore the edit");
        assertEquals("Explore", ((android.support.v7.app.AppCompatActivity) explore).getSupportActionBar().getTitle());
        List<String> texts = AppDriver.visibleTexts(explore);
        // The first visible text is the timer's countdown: days, then hours, minutes and seconds,
        // for example "3d 04:05:06". Only the shape is checked, because the value depends on the
        // current time.
        assertTrue(texts.toString(), texts.get(0).matches("\\d+d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(texts.containsAll(Arrays.asList("Spring styling night", "120 Stockton Lane, San Francisco")));
        View root = explore.getWindow().getDecorView();
        assertEquals(1, Ui.all(root, WebView.class).size());
        assertEquals(1, Ui.all(root, VideoSlideView.class).size());
        // Only the first horizontal scroller is checked, and it must hold exactly three network
        // images.
        assertEquals(3, Ui.all(Ui.all(root, HorizontalScrollView.class).get(0), NetworkImageView.class).size());
    }

    @Test
    public void cellTapsOpenTheirScreensGoBackAndGoHome() throws Exception {
        AppDriver.startBackend();
        Activity explore = Ui.tap(driver, driver.launch(null), "Explore the edit");
        Activity event = Ui.tap(driver, explore, "Spring styling night");
        assertEquals("EventDetailActivity", event.getClass().getSimpleName());
        explore = driver.back(event);
        Activity products = Ui.tap(driver, explore, "Weekend in linen");
        assertEquals("MultipleProductsActivity", products.getClass().getSimpleName());
        explore = driver.back(products);
        assertEquals("SingleLayoutActivity", explore.getClass().getSimpleName());
        // The Back cell returns to the main screen and finishes the linked layout instead of
        // leaving it on the stack.
        Activity main = Ui.tap(driver, explore, "Back");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(explore.isFinishing());

        explore = Ui.tap(driver, main, "Explore the edit");
        // Continue shopping also lands on the main screen and finishes the layout.
        main = Ui.tap(driver, explore, "Continue shopping");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(explore.isFinishing());
        assertEquals("QuizLayoutActivity", Ui.tap(driver, main, "Take the style quiz").getClass().getSimpleName());
    }

    @Test
    public void accountCellsOpenSignUpAndFeedbackReachesTheBackend() throws Exception {
        AppDriver.startBackend();
        Activity main = Ui.tap(driver, driver.launch(null), "Account");
        Activity signUp = Ui.tap(driver, main, "Create an account");
        assertTrue(AppDriver.visibleTexts(signUp).contains("Send me news and offers"));
        main = driver.back(signUp);

        Ui.tap(driver, main, "Rate the app");
        // The rating dialog is taken as the latest dialog shown. Its fields are searched in the
        // dialog's own window, not the activity's.
        Dialog rating = ShadowDialog.getLatestDialog();
        View dialog = rating.getWindow().getDecorView();
        Ui.tap(Ui.find(dialog, "No, leave feedback"));
        Ui.type(dialog, "Your feedback", "Checkout was quick.");
        Ui.type(dialog, "Email", "ava@shop.test");
        // Clearing just before Submit makes the first recorded request the feedback post.
        AppDriver.sentRequests().clear();
        Ui.tap(Ui.find(dialog, "Submit"));
        // settle lets the request and its response run before the thank-you text is looked up.
        AppDriver.settle(main);
        assertTrue(Ui.find(dialog, "Thank you for your feedback!") != null);
        Request<?> feedback = AppDriver.sentRequests().get(0);
        assertTrue(feedback.getUrl(), feedback.getUrl().endsWith("v1/feedback"));
        assertTrue(new String(feedback.getBody(), "UTF-8").contains("Checkout was quick."));
    }

    @Test
    public void signOutCellSignsOutToTheSignInScreen() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Ui.signIn(driver);
        Activity main = Ui.tap(driver, driver.launch(null), "Account");
        assertTrue(SessionCache.getToken().isPresent());
        // Sign-out drops the token, opens the sign-in layout screen and finishes the account
        // screen.
        Activity signIn = Ui.tap(driver, main, "Sign out");
        assertFalse(SessionCache.getToken().isPresent());
        assertEquals("LayoutActivityNoActionbar", signIn.getClass().getSimpleName());
        assertTrue(main.isFinishing());
    }
}
