package com.calvafen.mobile.consumer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does on a screen: find what shows by its text or hint, tap it, type, sign in. */
public final class Ui {
    public static final String EMAIL = "ava@shop.test";
    public static final String PASSWORD = "Passw0rd!";

    private Ui() {
    }

    /**
     * The first view under {@code root} whose trimmed text (or a field's hint) is {@code text}, or
     * null: one on screen if any, else one scrolled out of sight (a user scrolls to it).
     */
    public static View find(View root, String text) {
        // The on-screen pass runs first, so a visible match wins over the same text scrolled out
        // of sight.
        View view = find(root, text, true);
        return view != null ? view : find(root, text, false);
    }

    private static View find(View root, String text, boolean onScreen) {
        // isShown also checks every ancestor's visibility; onScreen further asks that some part
        // lies inside the window.
        if (!root.isShown() || onScreen && !root.getGlobalVisibleRect(new Rect())) return null;
        if (root instanceof TextView) {
            TextView t = (TextView) root;
            // Only an EditText is matched by its hint, compared untrimmed; text is trimmed before
            // comparing.
            if (text.equals(t.getText().toString().trim()) || t instanceof EditText && text.equals(String.valueOf(t.getHint()))) {
                return root;
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text, onScreen);
            if (found != null) return found;
        }
        return null;
    }

    /** The view on the screen that shows {@code text}; fails when none does. */
    public static View find(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The failure lists what the screen does show.
        if (view == null) throw new AssertionError("No \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + AppDriver.visibleTexts(activity));
        return view;
    }

    /** The trimmed texts shown under {@code root} (e.g. a dialog's window), in view order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Unlike visibleTexts(), this keeps texts scrolled out of sight; only visibility counts.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().trim().length() > 0) {
            texts.add(((TextView) root).getText().toString().trim());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return texts;
    }

    /** The views of a type under {@code root}, in view order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The first view under the activity whose content description is {@code description}. */
    public static View described(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any description containing the text, case-insensitively, so
        // the first hit may be a longer description.
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse("nothing described as " + description, found.isEmpty());
        return found.get(0);
    }

    /** Taps the view: its nearest clickable ancestor, or the list row it lies in. */
    public static void tap(View view) {
        assertNotNull("nothing to tap", view);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Checked before clickability, so a list row fires the list's item click even when the
            // row itself is clickable; a clickable view inside a row is hit before the walk
            // reaches the row.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("not clickable: " + view);
    }

    /** Taps what shows the text and waits for the screen to settle. */
    public static void tap(Activity activity, String text) {
        tap(find(activity, text));
        // Only settles; use the driver form when the tap may start or finish a screen.
        AppDriver.settle(activity);
    }

    /** Taps what shows the text and follows to the screen that stays. */
    public static Activity tap(AppDriver driver, Activity activity, String text) {
        tap(find(activity, text));
        return driver.follow(activity);
    }

    /** Picks the item {@code id} of the screen's options menu, as from its overflow; returns the screen that stays. */
    public static Activity menu(AppDriver driver, Activity activity, int id) {
        // Filled by onCreateOptionsMenu alone; onPrepareOptionsMenu is not run, so items it would
        // hide or change stay as created.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(id, 0);
        return driver.follow(activity);
    }

    /** Types into the field whose hint is {@code hint}. */
    public static void type(View root, String hint, String value) {
        View field = find(root, hint);
        assertNotNull("no field " + hint, field);
        ((EditText) field).setText(value);
    }

    public static void type(Activity activity, String hint, String value) {
        ((EditText) find(activity, hint)).setText(value);
    }

    public static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Lets a second of animation run as frames on a device do: the clock moves on and the window
     * is drawn (drawing advances scrolling animations such as the drawer's).
     */
    public static void animate(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // Five frames of 200 ms make the second; each draw lets scrolling animations take a step.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            root.draw(canvas);
        }
        // Waits for requests or screen changes the animations set off.
        AppDriver.settle(screen);
    }

    /** The dialog in front: the last shown that is still showing (a progress dialog may have come and gone after it). */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, passing over dialogs that were dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        throw new AssertionError("no dialog is showing");
    }

    public static String toast() {
        // The latest toast's text, or null when none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Signs in with the seeded account on the sign-in form in front (the native form, or a
     * layout's login form) and follows to the screen it leads to.
     */
    public static Activity signIn(AppDriver driver, Activity form) {
        // Only the native form has R.id.email; without it the form is filled by its hints and
        // submitted by its "Sign in" text.
        if (form.findViewById(R.id.email) == null) {
            type(form, "Email", EMAIL);
            type(form, "Password", PASSWORD);
            return tap(driver, form, "Sign in");
        }
        return signIn(driver, form, EMAIL, PASSWORD);
    }

    private static Activity signIn(AppDriver driver, Activity form, String email, String password) {
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        form.findViewById(R.id.sign_in).performClick();
        return driver.follow(form);
    }

    /** Opens the app, then the sign-in link, and signs in on the sign-in form. */
    public static Activity signIn(AppDriver driver, String email, String password) {
        driver.launch(null);
        // The first launch caches the mobile config that routing the link needs.
        return signIn(driver, driver.launch("com.calvafen.mobile://signin"), email, password);
    }

    /** Opens the app, signs in from the sign-in link and opens the app again; returns the home screen. */
    public static Activity signIn(AppDriver driver) {
        signIn(driver, EMAIL, PASSWORD);
        // The launch after sign-in lands on the home screen.
        return driver.launch(null);
    }
}
