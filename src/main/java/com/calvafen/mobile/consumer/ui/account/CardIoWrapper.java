/*
 * Builds the intent that launches the card.io scanner and turns the intent the scanner returns
 * into a CustomerCardModel. A caller starts the scan with createScanIntent and later passes the
 * result intent to parseScanResult; the class keeps no state between the two calls.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import javax.inject.Inject;

public class CardIoWrapper {

    @Inject
    public CardIoWrapper() {

    }

    /**
     * Expiry and CVV are required, postal code and cardholder name are not, and manual entry is
     * turned off, so the scanner can only return a camera-read card.
     */
    public Intent createScanIntent(Context activity) {
        Intent scanIntent = new Intent(activity, CardIOActivity.class)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false)
                .putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true)
                .putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true)
                .putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
                .putExtra("io.card.payment.intentSenderIsPayPal", false);
        return scanIntent;
    }

    /**
     * Returns null when the intent is null or carries no scan-result extra, so callers must check
     * for null before using the card.
     */
    public CustomerCardModel parseScanResult(Intent scanIntent) {
        CustomerCardModel card = null;

        if (scanIntent == null) {
            return card;
        }

        if (scanIntent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = scanIntent
                    .getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            // Only number, CVC and expiry month and year are copied; the other fields of the new
            // model are left unset.
            card = new CustomerCardModel();
            card.setNumber(scanResult.cardNumber);
            card.setCvc(scanResult.cvv);
            card.setExpirationMonth(scanResult.expiryMonth);
            card.setExpirationYear(scanResult.expiryYear);
        }
        return card;
    }
}
