package com.calvafen.mobile.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.gpshopper.charlotterusse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The config's layout forms: the Account tab, its sign-in, sign-up and forgot-password layouts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LayoutAccountTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** Home, the Account tab, its "Sign in" cell: the sign-in layout. */
    private Activity signInLayout() {
        Activity main = driver.launch(null);
        // Ui.tap settles but does not follow, so the Account tab opens within MainActivity and
        // only the cell's tap below starts the layout screen, which follow then reaches.
        Ui.tap(main, "Account");
        Ui.tap(main, "Sign in");
        return driver.follow(main);
    }

    private Activity signIn() {
        Activity form = signInLayout();
        Ui.type(form, "Email", Ui.EMAIL);
        Ui.type(form, "Password", Ui.PASSWORD);
        Ui.tap(form, "Sign in");
        // Returns where the accepted sign-in leads, which the first test expects to be
        // MainActivity.
        return driver.follow(form);
    }

    @Test
    public void signInFromTheAccountTabReturnsThereSignedIn() {
        Activity screen = signIn();
        assertEquals("MainActivity", screen.getClass().getSimpleName());
        assertTrue(SessionCache.hasValidSession());
        assertEquals("C1001", LoginHelper.getCustomerId().get());
        // The form is kept (encrypted) for the automatic sign-in.
        assertFalse(AppConfig.getPreference("myproperty4").contains(Ui.PASSWORD));
        // The myproperty4 preference must not hold the password as typed, while getPasswordV2
        // returns text containing it.
        assertTrue(AppConfig.getPasswordV2().contains(Ui.PASSWORD));
    }

    @Test
    public void aRefusedSignInShowsTheServersMessage() {
        Activity form = signInLayout();
        Ui.type(form, "Email", Ui.EMAIL);
        Ui.type(form, "Password", "nope-nope");
        Ui.tap(form, "Sign in");
        // The toast carries the refusal text word for word, and no session token may be stored.
        assertEquals("The email or password is not correct", Ui.toast());
        assertFalse(SessionCache.getToken().isPresent());
    }

    @Test
    public void aMissingRequiredFieldIsNotSent() {
        Activity form = signInLayout();
        Ui.type(form, "Email", Ui.EMAIL);
        // Password is left empty, so the form's own required-fields message appears and no session
        // token is stored.
        Ui.tap(form, "Sign in");
        assertEquals(Ui.string(R.string.fill_in_required_fields), Ui.toast());
        assertFalse(SessionCache.getToken().isPresent());
    }

    @Test
    public void signUpFromTheSignInLayoutCreatesTheAccount() {
        Activity login = signInLayout();
        Ui.tap(login, "Create an account");
        Activity form = driver.follow(login);
        Ui.type(form, "First name", "Noa");
        Ui.type(form, "Last name", "Berg");
        Ui.type(form, "Email", "noa@shop.test");
        Ui.type(form, "Password", "secret12");
        Ui.tap(form, "Create account");
        // The screen reached is not checked; the new account is read from the session and login
        // stores instead.
        driver.follow(form);
        assertTrue(SessionCache.hasValidSession());
        assertEquals("noa@shop.test", LoginHelper.getEmail());
        assertEquals("Noa", LoginHelper.getFirstName().get());
    }

    @Test
    public void forgotPasswordSendsTheResetLink() {
        Activity login = signInLayout();
        Ui.tap(login, "Forgot password?");
        Activity form = driver.follow(login);
        Ui.type(form, "Email", Ui.EMAIL);
        Ui.tap(form, "Send link");
        // The confirmation toast must name the address typed on the form.
        assertEquals("We sent a reset link to ava@shop.test", Ui.toast());
    }

    @Test
    public void theAccountTabSavesTheProfile() {
        Activity main = signIn();
        // signIn returns MainActivity, so the Account tab is opened there again to reach the
        // profile and password forms.
        Ui.tap(main, "Account");
        Ui.type(main, "First name", "Avery");
        Ui.tap(main, "Save profile");
        assertEquals("Your profile was updated", Ui.toast());
        assertEquals("Avery", LoginHelper.getFirstName().get());
        // The new name must reach both the login store and the application's customer profile.
        assertEquals("Avery", CalvaFenApplication.getInstance().getCustomerProfile().get().getFirstName().get());
    }

    @Test
    public void theAccountTabChangesThePassword() {
        Activity main = signIn();
        Ui.tap(main, "Account");
        Ui.type(main, "Current password", "wrong-one");
        Ui.type(main, "New password", "N3wSecret");
        Ui.tap(main, "Change password");
        assertEquals("The current password is not correct", Ui.toast());
        // Only the current password is retyped; the new password field still holds N3wSecret from
        // the first attempt.
        Ui.type(main, "Current password", Ui.PASSWORD);
        Ui.tap(main, "Change password");
        assertEquals(Ui.string(R.string.password_reset_success), Ui.toast());
    }
}
