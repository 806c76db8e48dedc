/*
 * Tests sign-out from the drawer and from the sign-out link, and the sign-in prompt shown when a
 * signed-out shopper saves a product. After signing in, the prompt returns to product detail,
 * either signed in or as a guest. The tests also check that layout text placeholders are filled
 * with the signed-in customer's details. Before each test, the Account title text is set to a
 * greeting with :ps_first_name and :ps_email, which the last test reads signed out and signed in.
 */
package com.calvafen.mobile.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.views.NavigationMenuItemView;
import com.google.gson.JsonObject;
import com.gpshopper.charlotterusse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StandInServer;

/** Sign-out (drawer, link), the login guard's prompt, and account placeholders in layout texts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SignOutTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
        // The Account tab's title greets the customer (set for every test: the app caches its config).
        JsonObject title = StandInServer.seed().getAsJsonObject("layouts").getAsJsonObject("L-ACCOUNT")
                .getAsJsonArray("cells").get(0).getAsJsonObject().getAsJsonObject("child");
        title.addProperty("text", "Hi :ps_first_name, :ps_email");
    }

    /** The drawer row showing the text (the drawer need not be drawn open for a tap on it). */
    private static View drawerItem(View view, String text, boolean inItem) {
        // A matching TextView counts only inside a NavigationMenuItemView, so the same text
        // elsewhere in the window is ignored.
        if (inItem && view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Once a NavigationMenuItemView has been crossed, inItem stays true for all of its
                // descendants.
                View found = drawerItem(((ViewGroup) view).getChildAt(i), text, inItem || view instanceof NavigationMenuItemView);
                // Returns the enclosing NavigationMenuItemView rather than the inner TextView, so
                // performClick goes to the row that handles the tap.
                if (found != null) return view instanceof NavigationMenuItemView ? view : found;
            }
        }
        return null;
    }

    @Test
    public void signingOutInTheDrawerStaysSignedOut() {
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        Activity main = driver.launch(null);
        // Clicking the home menu item opens the drawer; the row is then found in the decor view
        // and clicked.
        shadowOf(main).clickMenuItem(android.R.id.home);
        drawerItem(main.getWindow().getDecorView(), Ui.string(R.string.menu_drawer_sign_out), false).performClick();
        assertEquals(Ui.string(R.string.successfully_logged_out), Ui.toast());
        // The screen that opens after sign-out shows "Forgot password?", the sign-in screen.
        Activity next = driver.follow(main);
        Ui.find(next, "Forgot password?");
        assertFalse(SessionCache.getToken().isPresent());
        assertEquals("", AppConfig.getPassword());
        // The next start does not sign in again.
        driver.launch(null);
        assertFalse(SessionCache.getToken().isPresent());
    }

    @Test
    public void theSignOutLinkForgetsTheStoredLogin() {
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        driver.launch(null);
        Activity screen = driver.launch("com.calvafen.mobile://signout");
        Ui.find(screen, "Forgot password?");
        assertFalse(SessionCache.getToken().isPresent());
        assertEquals("", AppConfig.getPassword());
        // The sign-out link clears the token and the password but keeps the stored email.
        assertEquals(Ui.EMAIL, AppConfig.getPreference("myproperty1"));
    }

    /** Product detail, signed out: saving it asks to sign in first; the sign-in screen that opens. */
    private Activity guardedSignIn(Activity pdp) {
        pdp.findViewById(R.id.pdp_wishlist).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message must be the no-login prompt, so the save was stopped before any call to the
        // account.
        assertEquals(Ui.string(R.string.ui_login_check_login_dlg_no_login), shadowOf(dialog).getMessage().toString());
        // The positive button opens the sign-in screen, which follow returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return driver.follow(pdp);
    }

    @Test
    public void savingSignedOutAsksToSignInThenSaves() {
        driver.launch(null);
        Activity pdp = driver.launch("com.calvafen.mobile://product/WT100");
        Activity login = guardedSignIn(pdp);
        Ui.type(login, "Email", Ui.EMAIL);
        Ui.type(login, "Password", Ui.PASSWORD);
        Ui.tap(login, "Sign in");
        // After sign-in, the app returns to the same product detail activity and completes the
        // save that was stopped: 2 saved products at sign-in plus WT100 gives 3.
        assertEquals(pdp, driver.follow(login));
        assertTrue(SessionCache.hasValidSession());
        assertEquals("Linen Button Shirt was added to your wishlist.", Ui.toast());
        assertEquals(3, ProductsManager.getInstance().getSavedProducts().size());
    }

    @Test
    public void continuingAsGuestReturnsSignedOut() {
        driver.launch(null);
        Activity pdp = driver.launch("com.calvafen.mobile://product/WT100");
        Activity login = guardedSignIn(pdp);
        Ui.tap(login, "Continue as guest");
        assertEquals(pdp, driver.follow(login));
        assertFalse(SessionCache.getToken().isPresent());
        // String.valueOf turns a null toast into "null", so the check also passes when no toast
        // was shown.
        assertFalse(String.valueOf(Ui.toast()).contains("wishlist"));
    }

    @Test
    public void layoutTextsShowTheSignedInCustomersName() {
        Activity main = driver.launch(null);
        Ui.tap(main, "Account");
        Ui.find(main, "Hi ,");
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        // The launch after sign-in builds the Account tab again, so the greeting is filled with
        // the customer's details.
        main = driver.launch(null);
        Ui.tap(main, "Account");
        Ui.find(main, "Hi Ava, ava@shop.test");
    }
}
