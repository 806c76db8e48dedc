package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a user does on a screen in the start tests: find a text, tap it, type, sign in. */
final class Ui {
    private Ui() {
    }

    /** The first shown view under {@code root} whose trimmed text is {@code text}, or null. */
    static View find(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the nearest clickable view around the text and follows to the screen that stays. */
    static Activity tap(AppDriver driver, Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + screen.getClass().getSimpleName() + ": " + AppDriver.visibleTexts(screen), view);
        tap(view);
        return driver.follow(screen);
    }

    /** Taps the view: its nearest clickable ancestor, or the list row it lies in. */
    static void tap(View view) {
        for (; !view.isClickable(); view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** The views of a type under {@code root}, in view order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /**
     * Lets a second of animation run as frames on a device do: the clock moves on and the window
     * is drawn (drawing advances scrolling animations such as the drawer's).
     */
    static void animate(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            root.draw(canvas);
        }
        AppDriver.settle(screen);
    }

    static void type(View root, String hint, String value) {
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) ((EditText) root).setText(value);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) type(((ViewGroup) root).getChildAt(i), hint, value);
    }

    /** Signs in with the seeded account on the app's login layout. */
    static void signIn(AppDriver driver) {
        Activity login = driver.launch("com.calvafen.mobile://layout/L-LOGIN");
        type(login.getWindow().getDecorView(), "Email", "ava@shop.test");
        type(login.getWindow().getDecorView(), "Password", "Passw0rd!");
        tap(driver, login, "Sign in");
    }
}
