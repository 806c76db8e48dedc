/*
 * Form view for entering a payment card, with fields for the number and security code and spinners
 * for the expiration month and year. setCard fills the fields from a CustomerCardModel, and
 * getCard builds a new model from whatever the fields hold. On every edit, the number has its
 * spaces stripped and is checked against the application's barcode prefix; for a matching number,
 * mobile config decides whether the code field and the expiration views are shown. validateCard
 * reads the fields through getCard and reports the first failing check with a toast, and the scan
 * button's action is supplied by the caller.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.util.CardNumberFormatWatcher;

public class EditPaymentCardView extends FrameLayout {
    private EditText cardNumberField;
    private EditText cardCodeField;
    private Spinner expirationMonthSpinner;
    private Spinner expirationYearSpinner;
    private View scanButton;
    public EditPaymentCardView(Context context) {
        super(context);
        initViews();
    }

    public EditPaymentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors run this right after super, so every field below is bound before any
     * public method can use it.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_edit_payment_card, this);
        this.cardNumberField = (EditText) findViewById(R.id.card_number);
        cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are removed before the prefix check, so a formatted entry such as "1234
                // 5678" is tested as "12345678".
                updateFieldVisibility(s.toString().replace(" ", ""));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.cardCodeField = (EditText) findViewById(R.id.card_code);
        this.expirationMonthSpinner = (Spinner) findViewById(R.id.expiration_month);
        this.expirationYearSpinner = (Spinner) findViewById(R.id.expiration_year);
        this.scanButton = findViewById(R.id.scan_button);

        cardNumberField.addTextChangedListener(new CardNumberFormatWatcher());
    }

    public void setOnScanClickListener(final Runnable onScanClick) {
        // Until this is called the scan button has no click listener; once set, the given Runnable
        // runs on each click.
        scanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanClick.run();
            }
        });
    }

    public void hideScanButton() {
        this.scanButton.setVisibility(GONE);
    }
    public void showScanButton() {
        this.scanButton.setVisibility(VISIBLE);
    }

    public void setCard(final CustomerCardModel card) {
        // A null or out-of-range value leaves the matching field or spinner as it was rather than
        // clearing it.
        if (card.getNumber() != null)
            this.cardNumberField.setText(formatCardNumber(card.getNumber()));

        final Integer expirationMonth = card.getExpirationMonth();
        // Months 1 to 12 map to spinner positions 0 to 11, so month 3 selects position 2.
        if (expirationMonth != null && expirationMonth >= 1 && expirationMonth <= 12)
            this.expirationMonthSpinner.setSelection(expirationMonth - 1);

        final Integer expirationYear = card.getExpirationYear();
        // Year spinner positions are offsets from 2018, so only 2018 to 2026 are accepted; 2021
        // selects position 3, while 2030 leaves the selection unchanged.
        if (expirationYear != null && expirationYear >= 2018 && expirationYear <= 2026)
            this.expirationYearSpinner.setSelection(expirationYear - 2018);

        if (card.getCvc() != null)
            this.cardCodeField.setText(card.getCvc());
    }

    /**
     * Builds a new model from the current field contents, including fields that are hidden, and
     * reverses setCard's offsets: month position 0 becomes month 1 and year position 0 becomes
     * 2018.
     */
    public CustomerCardModel getCard() {
        final CustomerCardModel card = new CustomerCardModel();
        // Spaces are stripped so the model holds the digits only, not the grouped text shown in
        // the field.
        card.setNumber(this.cardNumberField.getText().toString().replace(" ", ""));
        card.setCvc(this.cardCodeField.getText().toString());
        card.setExpirationMonth(this.expirationMonthSpinner.getSelectedItemPosition() + 1);
        card.setExpirationYear(this.expirationYearSpinner.getSelectedItemPosition() + 2018);
        return card;
    }

    /**
     * Returns true when a check fails and false when all pass; the checks run in the order number,
     * code, expiration, and only the first failure gets a toast.
     */
    public boolean validateCard() {
        final CustomerCardModel card = getCard();
        if (!card.isValidNumber()) {
            Toast.makeText(getContext(), getResources().getString(R.string.ui_invalid_number),
                    Toast.LENGTH_SHORT).show();
            return true;
        } else if (!card.isValidCvc()) {
            Toast.makeText(getContext(), getResources().getString(R.string.ui_invalid_cvv),
                    Toast.LENGTH_SHORT).show();
            return true;
        } else if (!card.isValidExpiration()) {
            Toast.makeText(getContext(), getResources().getString(R.string.ui_invalid_exp),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    // chunk into blocks of four characters, separated by spaces
    private String formatCardNumber(final String origCardNumber) {
        String cardNumber = origCardNumber;
        // Input shorter than four characters is returned unchanged.
        if (cardNumber.length() >= 4) {
            final StringBuilder insertBuffer = new StringBuilder(cardNumber);
            // Spaces are inserted from the right end moving left, so groups are counted from the
            // end: 16 digits give "1234 5678 9012 3456", while 15 digits (i = 11, 7, 3) give "123
            // 4567 8901 2345". Working right to left keeps the lower indices still to be used
            // unshifted.
            for (int i = cardNumber.length() - 4; i > 0; i -= 4) {
                insertBuffer.insert(i, " ");
            }
            cardNumber = insertBuffer.toString();
        }
        return cardNumber;
    }

    private void updateFieldVisibility(final String cardNumber) {
        // For a number matching the barcode prefix, each config flag hides its field when set and
        // shows it when clear, so editing back and forth re-applies the right state every time.
        if (CalvaFenApplication.matchesBarcodePrefix(cardNumber)) {
            if (MobileConfigManager.getInstance().getConfig().isPlccCvvOptional())
                this.cardCodeField.setVisibility(GONE);
            else
                this.cardCodeField.setVisibility(VISIBLE);
            if (MobileConfigManager.getInstance().getConfig().isPlccExpiryOptional()) {
                // The view with id expiration is hidden together with both spinners, so the whole
                // expiration group disappears.
                this.findViewById(R.id.expiration).setVisibility(GONE);
                this.expirationMonthSpinner.setVisibility(GONE);
                this.expirationYearSpinner.setVisibility(GONE);
            }
            else {
                this.findViewById(R.id.expiration).setVisibility(VISIBLE);
                this.expirationMonthSpinner.setVisibility(VISIBLE);
                this.expirationYearSpinner.setVisibility(VISIBLE);
            }
            if (MobileConfigManager.getInstance().getConfig().isPlccBillingOptional()) {
                // nothing to change for this setting
            }
        } else {
            // Any other number shows every field again, undoing a hide left over from an earlier
            // prefix match.
            this.cardCodeField.setVisibility(VISIBLE);
            this.expirationMonthSpinner.setVisibility(VISIBLE);
            this.expirationYearSpinner.setVisibility(VISIBLE);
            this.findViewById(R.id.expiration).setVisibility(VISIBLE);
        }
    }
}
