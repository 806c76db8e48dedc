/*
 * Each test starts the app once with no link, then opens the sign-in deep link and works the
 * native screens by their visible labels. It reads the outcome from SessionCache, LoginHelper, the
 * latest toast or the latest AlertDialog. backend() removes the V2 sign-up and forgot-password
 * layouts from the seed before every case. signUpForm is static and package-visible, so any test
 * class in this package can reach the sign-up form the same way. One case edits the seeded
 * SignUpLayout and relaunches, then restores the label in a finally block.
 */
package com.calvafen.mobile.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.google.gson.JsonObject;
import com.gpshopper.charlotterusse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StandInServer;

/**
 * The native sign-in screen's own sign-up and forgot-password dialog: what the app
 * shows when the merchant's config names no sign-up or forgot-password layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NativeSignUpTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
        // The seed is edited before the app first loads its config, so the app never sees these
        // two layouts.
        JsonObject special = StandInServer.seed().getAsJsonObject("mobileConfig").getAsJsonObject("specialActions");
        special.remove("SignUpLayoutV2");
        special.remove("ForgotPasswordLayout");
    }

    static Activity signUpForm(AppDriver driver) {
        driver.launch(null);
        Activity signIn = driver.launch("com.calvafen.mobile://signin");
        // The sign-up form is opened through the sign-in screen's own link text, not through a
        // deep link of its own.
        Ui.tap(signIn, "Create an account");
        return driver.follow(signIn);
    }

    @Test
    public void oneStepSignUpCreatesTheAccountAndSignsIn() {
        Activity form = signUpForm(driver);
        // The simple class name confirms the native sign-up activity opened and not a
        // layout-driven screen.
        assertEquals("MerchantSignUpActivity", form.getClass().getSimpleName());
        Ui.type(form, "First name", "Lena");
        Ui.type(form, "Last name", "Okafor");
        Ui.type(form, "Email", "lena@shop.test");
        Ui.type(form, "Password", "secret12");
        Ui.tap(form, "Create account");
        // After "Create account" the form must finish, leave a valid session and store the email
        // and the first name that were typed.
        driver.follow(form);
        assertTrue(form.isFinishing());
        assertTrue(SessionCache.hasValidSession());
        assertEquals("lena@shop.test", LoginHelper.getEmail());
        assertEquals("Lena", LoginHelper.getFirstName().get());
    }

    @Test
    public void aFormWithoutItsButtonTextGetsTheAppsOwnLabel() {
        JsonObject form = StandInServer.seed().getAsJsonObject("mobileConfig").getAsJsonObject("specialActions")
                .getAsJsonObject("SignUpLayout").getAsJsonObject("LayoutJSON");
        form.remove("sButtonText");
        driver.relaunch();
        try {
            // Without sButtonText in the layout, the button shows the app's own string resource.
            Ui.find(signUpForm(driver), Ui.string(R.string.ui_login_merchant_sign_up_continue_button));
        } finally {
            // the app keeps its config for the next case unless it loads it again
            form.addProperty("sButtonText", "Create account");
            driver.relaunch();
        }
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersMessage() {
        Activity form = signUpForm(driver);
        Ui.type(form, "First name", "Ava");
        Ui.type(form, "Last name", "Moreno");
        // Ui.EMAIL is the email of the existing seeded account, so the server refuses the sign-up
        // and the app shows its message word for word.
        Ui.type(form, "Email", Ui.EMAIL);
        Ui.type(form, "Password", "secret12");
        Ui.tap(form, "Create account");
        assertEquals("An account already exists for " + Ui.EMAIL, Ui.toast());
    }

    @Test
    public void forgotPasswordDialogSendsTheResetMail() {
        driver.launch(null);
        Activity signIn = driver.launch("com.calvafen.mobile://signin");
        // The email is typed on the sign-in screen first, and the dialog must prefill its field
        // with that address.
        Ui.type(signIn, R.id.email, Ui.EMAIL);
        Ui.tap(signIn, "Forgot password?");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(Ui.EMAIL, findEditText(dialog).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(signIn);
        assertEquals(Ui.string(R.string.ui_login_merchant_sign_in_forgot_password_sent_msg), Ui.toast());
    }

    /**
     * The search is breadth-first from the dialog's decor view and returns the first EditText it
     * meets; it throws an AssertionError when the dialog holds none.
     */
    private static EditText findEditText(AlertDialog dialog) {
        android.view.View root = dialog.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof EditText) return (EditText) v;
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("No field in the dialog");
    }
}
