/*
 * Shows a card form and a billing address form, prefills the address with the preferred one, and
 * on save validates both, sets the card owner from the billing name and returns card, address and
 * flags as result extras. A card.io scan can fill the card form through onActivityResult. When the
 * injected factory supplies a web view, save first encrypts the number and then the security code
 * in nested callbacks, and finishes only after both have returned. The static extra readers use
 * the same keys that finishWithCard writes.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.common.base.Joiner;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.v2.address.AddressManager;
import com.calvafen.mobile.consumer.v2.location.CountryListProvider;
import com.calvafen.mobile.consumer.v2.payment.BraintreeWebViewFactory;
import com.calvafen.mobile.consumer.views.EditAddressView;
import com.calvafen.mobile.consumer.views.EditPaymentCardView;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import javax.inject.Inject;
import javax.inject.Named;

import dagger.android.AndroidInjection;

/**
 * Collects a new card (typed or scanned with card.io) and its billing address, and returns them;
 * the caller saves the card, to the backend when getShouldCallBackendExtra says so. With a
 * Braintree key in the config the number and code are encrypted first.
 */
public class PaymentCardActivity extends AbstractStyledActivity {
    private static final String EXTRA_OFFER_PICKUP_ADDRESS = "offerPickupAddressAsBilling";
    private static final String EXTRA_CARD = "card";
    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_SAME_AS_SHIPPING = "sameAsShipping";
    private static final String EXTRA_SHOULD_CALL_BACKEND = "shouldCallBackend";
    /**
     * The request code of the card.io scan, matched again in onActivityResult.
     */
    private static final int REQUEST_SCAN = 1;

    @Inject
    CountryListProvider countriesRepo;
    @Inject
    AddressManager addressFacade;
    @Inject
    @Named("BRAINTREE_PAYMENT_KEY")
    BraintreeWebViewFactory braintreeEncryptionWrapper;
    @Inject
    CardIoWrapper cardIOWrapper;

    private EditPaymentCardView cardView;
    private EditAddressView addressView;
    private CheckBox sameAsShippingCheckBox;
    private CheckBox saveCardCheckBox;
    private WebView encryptionWebView;

    /**
     * The third flag is accepted as the callers pass it (always false); the screen does not read it.
     */
    public static Intent createIntent(Activity caller, boolean offerPickupAddressAsBilling, boolean unused) {
        return new Intent(caller, PaymentCardActivity.class).putExtra(EXTRA_OFFER_PICKUP_ADDRESS, offerPickupAddressAsBilling);
    }

    /**
     * Returns null when the result carries no card bundle, for example when none was set.
     */
    public static CustomerCardModel getPaymentCardExtra(Intent data) {
        Bundle bundle = data.getBundleExtra(EXTRA_CARD);
        return bundle == null ? null : CustomerCardModel.fromBundle(bundle);
    }

    public static AddressWrapper getAddressExtra(Intent data) {
        return AddressWrapper.fromBundle(data.getBundleExtra(EXTRA_ADDRESS));
    }

    public static boolean isSameAsShippingExtra(Intent data) {
        return data.getBooleanExtra(EXTRA_SAME_AS_SHIPPING, false);
    }

    /**
     * Defaults to true, so a result without this extra is treated as a backend save.
     */
    public static boolean getShouldCallBackendExtra(Intent data) {
        return data.getBooleanExtra(EXTRA_SHOULD_CALL_BACKEND, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, as dagger.android expects for activities, so the
        // injected fields are ready for every later step.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_payment_card);

        cardView = (EditPaymentCardView) findViewById(R.id.edit_payment_card_view);
        addressView = (EditAddressView) findViewById(R.id.edit_address_view);
        sameAsShippingCheckBox = (CheckBox) findViewById(R.id.same_as_shipping_checkbox);
        saveCardCheckBox = (CheckBox) findViewById(R.id.save_card_checkbox);

        addressView.setCountries(countriesRepo.getCountries());
        CustomerAddressModel preferred = addressFacade.getPreferredAddress();
        if (preferred != null) {
            addressView.setAddress(preferred);
        }

        // The "same as shipping" option appears only when the caller asked for it and the cart has
        // a shipping address; checking it hides the address form.
        if (getIntent().getBooleanExtra(EXTRA_OFFER_PICKUP_ADDRESS, false) && ShoppingCart.getShippingAddress() != null) {
            sameAsShippingCheckBox.setVisibility(View.VISIBLE);
            sameAsShippingCheckBox.setOnCheckedChangeListener((button, checked) ->
                    addressView.setVisibility(checked ? View.GONE : View.VISIBLE));
        }
        // As for addresses: an optional save is offered, checked, to signed-in users.
        if (getMobileConfig().getPaymentSaveMode() == MobileConfig.SaveMode.OPTIONAL && SessionCache.hasValidSession()) {
            saveCardCheckBox.setVisibility(View.VISIBLE);
            saveCardCheckBox.setChecked(true);
        }

        // The scan result comes back in onActivityResult under REQUEST_SCAN.
        cardView.setOnScanClickListener(() -> startActivityForResult(cardIOWrapper.createScanIntent(this), REQUEST_SCAN));
        // A null web view turns encryption off: save then returns the card as it was typed.
        encryptionWebView = braintreeEncryptionWrapper.createWebView();
        findViewById(R.id.save_button).setOnClickListener(v -> save());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            CustomerCardModel scanned = cardIOWrapper.parseScanResult(data);
            // A null scan result leaves the card form as it was.
            if (scanned != null) {
                cardView.setCard(scanned);
            }
        }
    }

    private void save() {
        // Both validate methods return true when a field is wrong (and show why).
        if (cardView.validateCard()) {
            return;
        }
        final CustomerCardModel card = cardView.getCard();
        // The checkbox counts only while it is visible, so a hidden box never selects the shipping
        // address.
        final boolean sameAsShipping = sameAsShippingCheckBox.getVisibility() == View.VISIBLE && sameAsShippingCheckBox.isChecked();
        // The billing form is validated only when it is in use and the card needs a billing
        // address.
        if (!sameAsShipping && !card.isBillingOptional() && addressView.validate()) {
            return;
        }
        // Copied, so that setLocallySaved in finishWithCard marks the copy and not the model
        // returned from the cart.
        final CustomerAddressModel billing = sameAsShipping
                ? new CustomerAddressModel(ShoppingCart.getShippingAddress().getModel()) : addressView.getAddress();
        // Traced: first "Ann" and last "Lee" give "Ann Lee"; with a null last name, skipNulls
        // gives just "Ann".
        card.setOwner(Joiner.on(' ').skipNulls().join(billing.getFirstName(), billing.getLastName()));
        card.fillType();

        if (encryptionWebView == null) {
            finishWithCard(card, billing, sameAsShipping);
            return;
        }
        // The number is encrypted first and the code only inside its callback, so the result is
        // sent after both values are set.
        showDefaultProgress();
        braintreeEncryptionWrapper.evaluateEncryption(encryptionWebView, card.getNumber(), encryptedNumber -> {
            card.setEncryptedNumber(encryptedNumber);
            braintreeEncryptionWrapper.evaluateEncryption(encryptionWebView, card.getCvc(), encryptedCvc -> {
                // As at checkout, only the encrypted code is sent on.
                card.setEncryptedCvc(encryptedCvc);
                card.setCvc(null);
                hideProgress();
                finishWithCard(card, billing, sameAsShipping);
            });
        });
    }

    private void finishWithCard(CustomerCardModel card, CustomerAddressModel billing, boolean sameAsShipping) {
        boolean shouldCallBackend = shouldCallBackend();
        // Locally saved exactly when the card does not go to the backend.
        billing.setLocallySaved(!shouldCallBackend);
        // Card and address travel as bundles that getPaymentCardExtra and getAddressExtra turn
        // back into models.
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_CARD, card.toBundle())
                .putExtra(EXTRA_ADDRESS, new AddressWrapper(billing).toBundle())
                .putExtra(EXTRA_SAME_AS_SHIPPING, sameAsShipping)
                .putExtra(EXTRA_SHOULD_CALL_BACKEND, shouldCallBackend));
        finish();
    }

    /**
     * The config's payment save mode: OPTIONAL follows the checkbox, USE keeps the card on the
     * device, any other mode saves it to the backend.
     */
    private boolean shouldCallBackend() {
        MobileConfig.SaveMode mode = getMobileConfig().getPaymentSaveMode();
        return mode == MobileConfig.SaveMode.OPTIONAL ? saveCardCheckBox.isChecked() : mode != MobileConfig.SaveMode.USE;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.payment_card_title);
    }

    @Override
    protected String getScreenName() {
        return "ADD_PAYMENT_CARD";
    }
}
