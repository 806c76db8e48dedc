package com.calvafen.mobile.consumer.messaging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.gpshopper.charlotterusse.R;

import java.util.ArrayList;

/** What a user does on a screen, for the messaging tests: find a text, tap it, type, sign in. */
final class Ui {
    private Ui() {
    }

    /** The first shown view under {@code root} whose trimmed text is {@code text}. */
    static View find(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + AppDriver.visibleTexts(activity), view);
        tap(view);
        return driver.follow(activity);
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Types into the field whose hint is {@code hint}. */
    static void typeHint(Activity activity, String hint, String value) {
        EditText field = field(activity.getWindow().getDecorView(), hint);
        assertNotNull("no field " + hint + " on " + AppDriver.visibleTexts(activity), field);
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

    /** The first shown view under the activity whose content description is {@code description}. */
    static View described(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse("nothing described as " + description, found.isEmpty());
        return found.get(0);
    }

    /** Picks the item {@code id} of the screen's options menu, as from its overflow; returns the screen that stays. */
    static Activity menu(AppDriver driver, Activity activity, int id) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(id, 0);
        return driver.follow(activity);
    }

    /** Signs in with the seeded account on the app's sign-in screen; returns the screen that stays. */
    static Activity signIn(AppDriver driver, Activity signIn) {
        type(signIn, R.id.email, "ava@shop.test");
        type(signIn, R.id.password, "Passw0rd!");
        signIn.findViewById(R.id.sign_in).performClick();
        return driver.follow(signIn);
    }
}
