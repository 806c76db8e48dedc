/*
 * Checks the cart screen: repricing on a quantity change, removal down to an empty bag, promo
 * codes accepted or refused, the sign-in prompt a guest gets at checkout, and the gift message.
 * Before each test the backend starts. cartWith then empties the app's static cart, adds one
 * product through addToBag and opens the cart link. addToBag is static and package-visible so the
 * checkout tests can fill the bag the same way. Codes and gift messages are typed into the current
 * dialog's first text field and confirmed with its positive button.
 */
package com.calvafen.mobile.consumer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.ui.checkout.CartActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.gpshopper.charlotterusse.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cart, reached from the product page's bag icon or the cart link: lines, totals, quantity, codes, gift message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CartTest {
    private final AppDriver driver = new AppDriver();

    /** Opens the product's page, picks the first option of each of its selectors and adds it to the bag. */
    static Activity addToBag(AppDriver driver, String productId) {
        // Each selector's options sit in the child with id view_1, and the first option is tapped.
        // The page is settled after every pick and after the add button, so each response is
        // applied before the next step. The detail activity is returned, still open after adding.
        Activity pdp = driver.launch("com.calvafen.mobile://product/" + productId);
        assertEquals(ProductDetailActivity.class, pdp.getClass());
        ViewGroup selectors = (ViewGroup) pdp.findViewById(R.id.pdp_variant_selectors);
        for (int i = 0; i < selectors.getChildCount(); i++) {
            Ui.tap(((ViewGroup) selectors.getChildAt(i).findViewById(R.id.view_1)).getChildAt(0));
            AppDriver.settle(pdp);
        }
        Ui.tap(pdp.findViewById(R.id.pdp_add_to_cart));
        AppDriver.settle(pdp);
        return pdp;
    }

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * A returning user adds a product on its page and opens the cart link. The app keeps its cart
     * in static state across the tests of this class, so each starts with the bag emptied.
     */
    private Activity cartWith(String productId) {
        driver.launch(null);
        // Clearing comes after the launch and before the add, so the bag holds exactly the one
        // line added next.
        ShoppingCart.clearCart();
        addToBag(driver, productId);
        Activity cart = driver.launch("com.calvafen.mobile://cart");
        assertEquals(CartActivity.class, cart.getClass());
        return cart;
    }

    private static void enterCode(Activity cart, String code) {
        Ui.tap(cart.findViewById(R.id.cart_promo_code));
        Dialog dialog = Ui.dialog();
        // Takes the first EditText found in the dialog's view tree, so the code field has to be
        // the dialog's first text field.
        Ui.all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(code);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(cart);
    }

    @Test
    public void quantityChangeRepricesAndRemovalEmptiesTheBag() throws Exception {
        Activity cart = cartWith("WT100");
        Ui.tap(cart, "+");
        List<String> shown = AppDriver.visibleTexts(cart);
        // After one tap on +, $98.00 is two units at $49.00 each, and $98.00 plus the $8.09 line
        // gives the $106.09 total.
        assertTrue(shown.toString(), shown.contains("2") && shown.contains("$98.00") && shown.contains("$8.09") && shown.contains("$106.09"));

        Ui.tap(cart, "Remove");
        assertTrue(AppDriver.visibleTexts(cart).contains("Your bag is empty"));
        // With its only line removed, the bag shows its empty message and the checkout button is
        // disabled.
        assertFalse(cart.findViewById(R.id.cart_checkout).isEnabled());
    }

    @Test
    public void promoCodeIsAppliedOrRefusedByTheBackend() throws Exception {
        Activity cart = cartWith("WT100");
        enterCode(cart, "SAVE10");
        List<String> shown = AppDriver.visibleTexts(cart);
        // The -$4.90 discount is a tenth of the one-unit $49.00 subtotal, and the code line offers
        // removal by tapping.
        assertTrue(shown.toString(), shown.contains("Code SAVE10 (tap to remove)") && shown.contains("-$4.90") && shown.contains("$47.74"));

        enterCode(cart, "NOPE");
        shown = AppDriver.visibleTexts(cart);
        // A refused code is shown by name followed by a message from the backend; only the prefix
        // is matched.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Code NOPE: ")));
    }

    @Test
    public void guestIsAskedToSignInBeforeCheckout() throws Exception {
        Activity cart = cartWith("WT100");
        Ui.tap(cart, "Checkout");
        AlertDialog ask = (AlertDialog) Ui.dialog();
        assertTrue(Ui.texts(ask.getWindow().getDecorView()).contains("Please sign in to continue."));
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog opens the sign-in screen, which follow returns as the activity
        // started from the cart.
        Activity signIn = driver.follow(cart);
        assertTrue(AppDriver.visibleTexts(signIn).containsAll(Arrays.asList("Sign in", "Create an account")));
    }

    @Test
    public void giftMessageGoesWithTheCart() throws Exception {
        Activity cart = cartWith("WT100");
        Ui.tap(cart, "Add a gift message");
        Dialog dialog = Ui.dialog();
        Ui.all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("Happy birthday, Mia");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(cart);
        assertTrue(AppDriver.visibleTexts(cart).contains("Gift message: Happy birthday, Mia"));
    }
}
