/*
 * Confirms a placed order from the values packed by createIntent. The order id always shows. Card,
 * phone, stores and address appear only when they were supplied. The address travels as Gson JSON
 * and is read back into a CustomerAddressModel. For a shopper with a valid session and a present
 * loyalty profile, the profile is fetched again and the points line is filled in. Continue returns
 * to MainActivity.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.v2.core.data.loyalty.LoyaltyManager;
import com.calvafen.mobile.consumer.views.AddressView;

import dagger.android.AndroidInjection;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Thanks the shopper for a placed order: order number, card, shipping address, pickup stores and
 * phone, and the loyalty points after the order.
 */
public class OrderConfirmationActivity extends AbstractStyledActivity {

    /**
     * Extra keys, passed through withPackagePrefix.
     */
    private static final String ADDRESS_KEY = withPackagePrefix("address");
    private static final String CARD_KEY = withPackagePrefix("card");
    private static final String ORDER_ID_KEY = withPackagePrefix("orderId");
    private static final String STORES_KEY = withPackagePrefix("stores");
    private static final String PHONE_KEY = withPackagePrefix("phone");

    /**
     * Package-private so the members injector can assign it. It is set by AndroidInjection.inject
     * in onCreate.
     */
    @Inject
    LoyaltyManager loyaltyFacade;

    public static Intent createIntent(Context context, CustomerAddressModel address, String card, String orderId,
                                      ArrayList<String> stores, String phone) {
        Intent intent = new Intent(context, OrderConfirmationActivity.class)
                .putExtra(CARD_KEY, card)
                .putExtra(ORDER_ID_KEY, orderId)
                .putStringArrayListExtra(STORES_KEY, stores)
                .putExtra(PHONE_KEY, phone);
        // The address is put only when non-null, so the extra is missing when there is no address
        // and the address view keeps its layout visibility.
        if (address != null) {
            intent.putExtra(ADDRESS_KEY, new Gson().toJson(address));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so loyaltyFacade is set before anything can use
        // it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);

        ((TextView) findViewById(R.id.confirmation_order_id))
                .setText(getString(R.string.order_confirmation_number, getIntent().getStringExtra(ORDER_ID_KEY)));
        showLine(R.id.confirmation_card, R.string.order_confirmation_paid_with, getIntent().getStringExtra(CARD_KEY));
        showLine(R.id.confirmation_phone, R.string.order_confirmation_phone, getIntent().getStringExtra(PHONE_KEY));
        ArrayList<String> stores = getIntent().getStringArrayListExtra(STORES_KEY);
        // A null or empty store list counts as none. ["A", "B"] becomes "A, B".
        showLine(R.id.confirmation_stores, R.string.order_confirmation_stores,
                stores == null || stores.isEmpty() ? null : TextUtils.join(", ", stores));

        CustomerAddressModel address = getIntentExtraObject(ADDRESS_KEY, CustomerAddressModel.class);
        if (address != null) {
            AddressView addressView = (AddressView) findViewById(R.id.confirmation_address);
            addressView.setAddress(address);
            addressView.setVisibility(View.VISIBLE);
            findViewById(R.id.confirmation_address_label).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.confirmation_continue).setOnClickListener(v -> {
            // CLEAR_TOP brings back an existing MainActivity and closes the activities above it.
            // The finish call also ends this screen.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });

        // A loyalty member's points change with the order, so the profile is fetched again.
        if (SessionCache.hasValidSession() && CalvaFenApplication.getInstance().getLoyaltyProfile() != null
                && CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent()) {
            // No error callback is passed, so a failed fetch simply leaves the points line
            // unshown.
            loyaltyFacade.fetchLoyalty(response -> {
                if (response.getLoyaltyProfile() != null) {
                    showLine(R.id.confirmation_loyalty, R.string.order_confirmation_points,
                            response.getLoyaltyProfile().getCurrentPoints());
                }
            }, null);
        }
    }

    /**
     * A null value leaves the view as the layout set it. Otherwise the value is formatted into the
     * string resource and the view is made visible.
     */
    private void showLine(int viewId, int formatId, Object value) {
        if (value != null) {
            TextView view = (TextView) findViewById(viewId);
            view.setText(getString(formatId, value));
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the loyalty fetch, so its callback does not update a stopped screen.
        loyaltyFacade.cancelAll();
    }

    @Override
    protected String getScreenName() {
        return "ORDER_CONFIRMATION";
    }
}
