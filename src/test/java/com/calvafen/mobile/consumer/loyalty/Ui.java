package com.calvafen.mobile.consumer.loyalty;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.gpshopper.charlotterusse.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the loyalty and store screens: find what shows by its text or hint, tap, type. */
final class Ui {
    private Ui() {
    }

    static View find(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No \"" + text + "\" in " + AppDriver.visibleTexts(activity));
        return view;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return null;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            if (text.equals(t.getText().toString().trim()) || t instanceof EditText && text.equals(String.valueOf(t.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps what shows the text (or the row holding it), and waits for the screen to settle. */
    static void tap(Activity activity, String text) {
        View view = find(activity, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppDriver.settle(activity);
    }

    static void type(Activity activity, String hint, String value) {
        ((EditText) find(activity, hint)).setText(value);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signs in on the sign-in form in front and follows to the screen it leads to. */
    static Activity signIn(AppDriver driver, Activity form) {
        ((EditText) form.findViewById(R.id.email)).setText("ava@shop.test");
        ((EditText) form.findViewById(R.id.password)).setText("Passw0rd!");
        form.findViewById(R.id.sign_in).performClick();
        return driver.follow(form);
    }

    /** Opens the app, signs in from the sign-in link and opens the app again; returns the home screen. */
    static Activity signIn(AppDriver driver) {
        driver.launch(null);
        signIn(driver, driver.launch("com.calvafen.mobile://signin"));
        return driver.launch(null);
    }
}
