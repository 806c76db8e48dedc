package com.calvafen.mobile.consumer.catalog;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does on a screen, for the catalogue tests: find what shows, tap it, type in a field,
 * sign in through the app's login screen.
 */
final class Ui {
    private Ui() {
    }

    /** The first shown view under {@code root} whose text (trimmed) is {@code text}. */
    static View find(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The trimmed texts shown under {@code root} (e.g. a dialog's window), in view order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().trim().length() > 0) {
            texts.add(((TextView) root).getText().toString().trim());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the view: its nearest clickable ancestor, or the list row it lies in. */
    static void tap(View view) {
        assertNotNull("nothing to tap", view);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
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

    /** Taps the text on the screen and follows to the screen that stays. */
    static Activity tap(AppDriver driver, Activity activity, String text) {
        View view = find(activity, text);
        assertNotNull("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + AppDriver.visibleTexts(activity), view);
        tap(view);
        return driver.follow(activity);
    }

    static void type(View root, String hint, String value) {
        EditText field = field(root, hint);
        assertNotNull("no field " + hint, field);
        field.setText(value);
    }

    private static EditText field(View root, String hint) {
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = field(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Signs in with the seeded account on the login screen the app shows. */
    static Activity signIn(AppDriver driver, Activity login) {
        Ui.type(login.getWindow().getDecorView(), "Email", "ava@shop.test");
        Ui.type(login.getWindow().getDecorView(), "Password", "Passw0rd!");
        return tap(driver, login, "Sign in");
    }
}
