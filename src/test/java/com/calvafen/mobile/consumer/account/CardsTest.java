/*
 * Drives the saved-card screens reached by the paymentoptions link after signing in with the
 * seeded account, checking results both on screen and in the payment facade's card list. One test
 * adds a second card, makes it preferred and deletes the first; the other shows that a number
 * failing its check leaves the form open and the list unchanged.
 */
package com.calvafen.mobile.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.gpshopper.charlotterusse.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Saved cards from the payment-options link: add, preferred, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CardsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own driver and screen
     * stack.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    private static List<CustomerCardModel> cards() {
        // Reads the app's card list rather than the drawn rows, so the counts check the app's
        // state.
        return CalvaFenApplication.getInstance().getPaymentFacade().getCards();
    }

    /** Adds a card on the add-card screen, its billing address the preferred one; returns the list screen. */
    private Activity addCard(Activity list, String number, String code) {
        Ui.tap(list, Ui.string(R.string.add_card_button));
        Activity form = driver.follow(list);
        Ui.type(form, R.id.card_number, number);
        Ui.type(form, R.id.card_code, code);
        ((Spinner) form.findViewById(R.id.expiration_year)).setSelection(12);
        form.findViewById(R.id.save_button).performClick();
        // After a save this is the list screen again; when the number is rejected the form stays,
        // and follow returns the form itself.
        return driver.follow(form);
    }

    @Test
    public void aNewCardIsSavedMadePreferredAndTheOldOneDeleted() {
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        Activity list = driver.launch("com.calvafen.mobile://paymentoptions");
        // Fails unless the seeded card ending in 1111 is listed before anything is added.
        Ui.find(list, "#-1111");
        list = addCard(list, "5555 5555 5555 4444", "123");
        assertEquals(2, cards().size());
        Ui.tap(list, "#-4444");
        for (CustomerCardModel card : cards()) {
            // Checked card by card, so only the new card is preferred and the old one no longer
            // is.
            assertEquals(card.getCardNumberLastFour().equals("4444"), card.isPreferredCard());
        }

        // The row sits two levels above the number's text view; its own delete button is used so
        // the other row's is not hit.
        View row = (View) Ui.find(list, "#-1111").getParent().getParent();
        row.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the work the dialog's confirm starts before counting the cards.
        AppDriver.settle(list);
        assertEquals(1, cards().size());
        assertTrue(AppDriver.visibleTexts(list).contains("#-4444"));
        assertTrue(!AppDriver.visibleTexts(list).contains("#-1111"));
    }

    @Test
    public void aCardNumberThatFailsItsCheckIsNotSent() {
        Ui.signIn(driver, Ui.EMAIL, Ui.PASSWORD);
        Activity list = driver.launch("com.calvafen.mobile://paymentoptions");
        Activity form = addCard(list, "4111 1111", "123");
        assertEquals(Ui.string(R.string.ui_invalid_number), Ui.toast());
        assertEquals("PaymentCardActivity", form.getClass().getSimpleName());
        assertEquals(1, cards().size());
    }
}
