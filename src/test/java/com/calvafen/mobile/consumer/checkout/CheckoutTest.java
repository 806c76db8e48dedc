/*
 * Checks placing an order from the cart as a signed-in customer. It covers the default address and
 * shipping, paying with a saved card and its security code, and cash on delivery. It also checks
 * the refusals when no payment type, no usable card or no pickup store is chosen. Each test starts
 * the backend, and checkout then brings the customer to the place-order screen with one shirt in
 * the bag. payBy and useSavedCard drive the payment dialogs in turn, and placeOrder taps the
 * checkout button and returns the activity that follows. Refusals are read from toasts.
 */
package com.calvafen.mobile.consumer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.ui.checkout.OrderConfirmationActivity;
import com.calvafen.mobile.consumer.ui.checkout.PlaceOrderActivity;
import com.gpshopper.charlotterusse.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Checkout from the cart's checkout button, signed in: address, shipping, payment, the order placed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheckoutTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** Signs in, empties the bag the last test left, adds a shirt on its page, opens the cart and taps its checkout button. */
    private Activity checkout() {
        // Signing in comes ahead of the cart; CartTest shows that a guest's Checkout opens a
        // sign-in prompt instead of this screen.
        Ui.signIn(driver);
        ShoppingCart.clearCart();
        CartTest.addToBag(driver, "WT100");
        Activity poa = Ui.tap(driver, driver.launch("com.calvafen.mobile://cart"), "Checkout");
        assertEquals(PlaceOrderActivity.class, poa.getClass());
        return poa;
    }

    /** Picks the payment type on the payment row's dialog (1 cash on delivery, 2 card on delivery, 3 credit card). */
    private static void payBy(Activity poa, int option) {
        Ui.tap(poa.findViewById(R.id.payment_option_container_with_cod));
        AppDriver.settle(poa);
        Dialog types = Ui.dialog();
        // The payment row opens a dialog with three radio buttons, and option is 1-based: 3 checks
        // dialog_cod_cb_3. A value outside 1 to 3 throws ArrayIndexOutOfBoundsException.
        int[] buttons = {R.id.dialog_cod_cb_1, R.id.dialog_cod_cb_2, R.id.dialog_cod_cb_3};
        ((RadioButton) types.findViewById(buttons[option - 1])).setChecked(true);
        // Checking the radio button alone is not the choice; the dialog's select button confirms
        // it.
        Ui.tap(types.findViewById(R.id.dialog_cod_select));
        AppDriver.settle(poa);
    }

    /** Chooses the saved card in the card dialog and answers the security-code prompt. */
    private static void useSavedCard(Activity poa, String cvv) {
        // Choosing credit card opens a second dialog that lists saved cards. Tapping the row
        // showing #-1111 brings up the security-code prompt answered below.
        payBy(poa, 3);
        Ui.tap(Ui.find(Ui.dialog().getWindow().getDecorView(), "#-1111"));
        AppDriver.settle(poa);
        AlertDialog prompt = (AlertDialog) Ui.dialog();
        Ui.all(prompt.getWindow().getDecorView(), EditText.class).get(0).setText(cvv);
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(poa);
    }

    private Activity placeOrder(Activity poa) {
        // When the order is refused, the tests below expect follow to give back the place-order
        // screen itself.
        Ui.tap(poa.findViewById(R.id.checkout_button));
        return driver.follow(poa);
    }

    @Test
    public void savedCardWithItsCodePlacesTheOrderAndEmptiesTheCart() {
        Activity poa = checkout();
        List<String> shown = AppDriver.visibleTexts(poa);
        // The saved address and the standard shipping rate are already filled in before any choice
        // is made.
        assertTrue(shown.toString(), shown.contains("22 Cypress Way") && shown.contains("Standard (5-7 days) ($5.95)"));
        useSavedCard(poa, "123");
        assertTrue(AppDriver.visibleTexts(poa).contains("Credit card (#-1111 VISA)"));

        Activity done = placeOrder(poa);
        assertEquals(OrderConfirmationActivity.class, done.getClass());
        shown = AppDriver.visibleTexts(done);
        assertTrue(shown.toString(), shown.contains("Thank you for your order!") && shown.contains("Paid with VISA-1111")
                && shown.stream().anyMatch(t -> t.matches("Order number: ORD\\d+")));
        // A placed order leaves the app's static cart empty.
        assertTrue(ShoppingCart.getProducts().isEmpty());
    }

    @Test
    public void paymentTypeIsRequiredThenCashOnDeliveryPlacesTheOrder() {
        Activity poa = checkout();
        Ui.tap(poa.findViewById(R.id.checkout_button));
        AppDriver.settle(poa);
        // With no payment type chosen, the attempt stays on this screen and a toast asks for one.
        assertEquals("Please choose a payment type.", Ui.toast());

        payBy(poa, 1);
        Activity done = placeOrder(poa);
        assertEquals(OrderConfirmationActivity.class, done.getClass());
        assertTrue(ShoppingCart.getProducts().isEmpty());
    }

    @Test
    public void wrongSecurityCodeLeavesNoCardToPayWith() {
        Activity poa = checkout();
        useSavedCard(poa, "1");
        // A one-digit code is refused, so no card is kept as the payment method and the next
        // attempt asks for one.
        assertEquals("Please enter a valid security code.", Ui.toast());
        Ui.tap(poa.findViewById(R.id.checkout_button));
        AppDriver.settle(poa);
        assertEquals("Please choose a payment method.", Ui.toast());
        assertEquals(PlaceOrderActivity.class, driver.follow(poa).getClass());
    }

    @Test
    public void deletingTheChosenCardLeavesNoCardToPayWith() {
        Activity poa = checkout();
        useSavedCard(poa, "123");
        payBy(poa, 3);
        // The card list is reopened, and the text #-1111 is climbed from to the row holding the
        // image view. Tapping that image asks for confirmation, and the positive button deletes
        // the card.
        View row = Ui.find(Ui.dialog().getWindow().getDecorView(), "#-1111");
        while (row.findViewById(R.id.image) == null) row = (View) row.getParent();
        Ui.tap(row.findViewById(R.id.image));
        AppDriver.settle(poa);
        ((AlertDialog) Ui.dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(poa);
        Ui.tap(poa.findViewById(R.id.checkout_button));
        AppDriver.settle(poa);
        assertEquals("Please choose a payment method.", Ui.toast());
        assertEquals(PlaceOrderActivity.class, driver.follow(poa).getClass());
    }

    @Test
    public void storePickupWithoutAStoreIsRefused() {
        Activity poa = checkout();
        // A valid payment type is set first, so the store left unpicked under pickup is what the
        // order trips on.
        payBy(poa, 1);
        ((RadioButton) poa.findViewById(R.id.cb_store)).setChecked(true);
        AppDriver.settle(poa);
        Ui.tap(poa.findViewById(R.id.checkout_button));
        AppDriver.settle(poa);
        assertEquals("Please choose a shipping address.", Ui.toast());
    }
}
