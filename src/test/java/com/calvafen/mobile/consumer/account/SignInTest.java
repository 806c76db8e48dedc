/*
 * Tests the native sign-in through the sign-in link and the account data it applies. The tests
 * also cover a refused password, a missing installation id, and the automatic sign-ins on the next
 * start and after a session expires. Every test starts the backend fresh and drives the app
 * through AppDriver and Ui.
 */
package com.calvafen.mobile.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.gpshopper.charlotterusse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Native sign-in from the sign-in link, what it applies and stores, and the automatic sign-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    @Test
    public void signInAppliesTheAccountAndKeepsThePasswordEncrypted() {
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        // A single sign-in fills the session, customer id, addresses, payment cards, the 2 saved
        // products and the customer groups, all checked below.
        assertTrue(SessionCache.hasValidSession());
        assertEquals(Ui.EMAIL, LoginHelper.getEmail());
        assertEquals("C1001", LoginHelper.getCustomerId().get());
        assertEquals("22 Cypress Way", LoginHelper.getAddresses().get(0).getModel().getAddressLine1());
        assertEquals(1, CalvaFenApplication.getInstance().getPaymentFacade().getCards().size());
        assertEquals(2, ProductsManager.getInstance().getSavedProducts().size());
        assertTrue(CalvaFenApplication.getInstance().getCustomerGroups().contains("MEMBER"));
        assertEquals(Ui.EMAIL, AppConfig.getPreference("myproperty1"));
        // The stored form of the password must not contain it in plain text, yet getPassword on
        // the next line gives it back, so the stored form is decoded on read.
        assertFalse(AppConfig.getPreference("myproperty3").contains(Ui.PASSWORD));
        assertEquals(Ui.PASSWORD, AppConfig.getPassword());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Ui.signIn(driver, Ui.EMAIL, "wrong-password");
        assertEquals(Ui.string(R.string.ui_login_merchant_sign_in_invalid_login_err), Ui.toast());
        assertFalse(SessionCache.getToken().isPresent());
        // A refused sign-in stores no password, so the next start has nothing to sign in with.
        assertEquals("", AppConfig.getPassword());
    }

    @Test
    public void withoutAnInstallationIdSignInWaits() {
        // The first launch runs the app's start-up, so the InstallationID preference is removed
        // afterwards and the sign-in form below runs without it.
        driver.launch(null);
        AppConfig.removePreference("InstallationID");
        Activity form = driver.launch("com.calvafen.mobile://signin");
        Ui.type(form, R.id.email, Ui.EMAIL);
        Ui.type(form, R.id.password, Ui.PASSWORD);
        form.findViewById(R.id.sign_in).performClick();
        // Settling lets the sign-in click run before the toast and the token are checked.
        AppDriver.settle(form);
        assertEquals(Ui.string(R.string.ui_login_after_install), Ui.toast());
        assertFalse(SessionCache.getToken().isPresent());
    }

    @Test
    public void theNextStartSignsInAgainWithTheStoredPassword() {
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        String first = SessionCache.getToken().get();
        // A new process keeps the stored credentials but not the session.
        SessionCache.clearSession();
        Activity screen = driver.launch(null);
        // The start goes straight to MainActivity with a new token, which shows that a fresh
        // sign-in happened with the stored email and password.
        assertEquals("MainActivity", screen.getClass().getSimpleName());
        assertTrue(SessionCache.hasValidSession());
        assertNotEquals(first, SessionCache.getToken().get());
        assertEquals(Ui.EMAIL, LoginHelper.getEmail());
    }

    @Test
    public void anExpiredSessionSignsInAgainByItself() throws Exception {
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        String first = SessionCache.getToken().get();
        // The server forgets its sessions (a restart); the next signed-in call answers SESSION_EXPIRED.
        AppDriver.startBackend();
        // Opening order history makes the signed-in call that gets SESSION_EXPIRED; the new token
        // after it shows that the app signed in again.
        driver.launch("com.calvafen.mobile://orderhistory");
        assertNotEquals(first, SessionCache.getToken().get());
        assertTrue(SessionCache.hasValidSession());
    }
}
