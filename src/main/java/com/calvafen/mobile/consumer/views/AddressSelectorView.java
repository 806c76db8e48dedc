/*
 * Keeps a copy of the customer's addresses and an optional selection, draws the selection or a
 * placeholder as its only child, and opens a picker dialog when tapped. Every change to the list
 * or selection ends in showSelection, and every selection goes through setSelectedAddressByIndex,
 * which notifies the listener. The dialog is rebuilt on each tap from the current list. Deleting
 * is offered only in shipping mode and only when the hosting context implements AddressDeleter,
 * which sends the request while this view shows the outcome.
 */
package com.calvafen.mobile.consumer.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteAddressResponse;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

import java.util.List;

/**
 * Collapsed view of the selected address. Tapping it opens a dialog to pick, delete (when the
 * host is an AddressDeleter) or add an address.
 */
public class AddressSelectorView extends FrameLayout implements View.OnClickListener {

    public interface AddressSelectionListener {
        /**
         * @param changed true when the selection moved to this address, false when it was picked
         *                again
         */
        void onAddressSelected(CustomerAddressModel address, boolean changed);

        void onAddAddress();
    }

    public interface AddressDeleter {
        /**
         * Never registered on the view: the hosting context is cast to this type, so it must be
         * the Context the view was built with.
         */
        void deleteAddress(CustomerAddressModel address, Response.Listener<DeleteAddressResponse> listener, ApiCallback errorListener);
    }

    /**
     * Owned here; setAddresses copies into it, so later changes to the caller's list are not seen.
     */
    private final List<CustomerAddressModel> addresses = Lists.newArrayList();
    private Optional<CustomerAddressModel> selectedAddress = Optional.absent();
    private AddressSelectionListener listener;
    /**
     * The picker last shown; row taps and a finished delete dismiss it through this field.
     */
    private AlertDialog dialog;
    private boolean shippingMode = false;

    public AddressSelectorView(Context context) {
        super(context);
        // The view starts with the placeholder until an address is selected.
        setOnClickListener(this);
        showSelection();
    }

    public AddressSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        showSelection();
    }

    /**
     * Replaces the list; a selected address that is no longer listed is cleared.
     */
    public void setAddresses(List<CustomerAddressModel> addresses) {
        this.addresses.clear();
        this.addresses.addAll(addresses);
        // Matching uses the model's equals, so a reloaded list of equal models keeps the
        // selection.
        if (selectedAddress.isPresent() && !this.addresses.contains(selectedAddress.get())) {
            selectedAddress = Optional.absent();
        }
        showSelection();
    }

    public void setSelectedAddressById(String addressId) {
        // The first matching id wins; a null id, or one not in the list, leaves the selection
        // untouched and calls no listener.
        for (int i = 0; i < addresses.size(); i++) {
            if (addressId != null && addressId.equals(addresses.get(i).getAddressId())) {
                setSelectedAddressByIndex(i);
                return;
            }
        }
    }

    /**
     * An index out of range selects nothing.
     */
    public void setSelectedAddressByIndex(int index) {
        if (index < 0 || index >= addresses.size()) {
            return;
        }
        CustomerAddressModel address = addresses.get(index);
        // E.g. picking the address already shown gives changed false, yet the listener is still
        // called.
        boolean changed = !selectedAddress.isPresent() || !selectedAddress.get().equals(address);
        selectedAddress = Optional.of(address);
        showSelection();
        if (listener != null) {
            listener.onAddressSelected(address, changed);
        }
    }

    public Optional<CustomerAddressModel> getSelectedAddress() {
        return selectedAddress;
    }

    /**
     * The picker then asks for a shipping address and offers deleting addresses.
     */
    public void enableShippingMode() {
        shippingMode = true;
    }

    public void setOnAddressSelectorEntryClickedListener(AddressSelectionListener listener) {
        this.listener = listener;
    }

    private void showSelection() {
        removeAllViews();
        if (selectedAddress.isPresent()) {
            AddressView view = new AddressView(getContext());
            view.setAddress(selectedAddress.get());
            addView(view);
        } else {
            TextView placeholder = new TextView(getContext());
            placeholder.setText(R.string.address_picker_none);
            addView(placeholder);
        }
    }

    @Override
    public void onClick(View v) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Checked on every tap, so enabling shipping mode later takes effect on the next dialog.
        final boolean deletable = shippingMode && getContext() instanceof AddressDeleter;
        for (int i = 0; i < addresses.size(); i++) {
            final int index = i;
            final CustomerAddressModel address = addresses.get(i);
            // The cast needs an Activity context; the delete handler is passed only when deleting
            // is allowed, else null.
            View row = new AddressWrapper(address).createView((Activity) getContext(), false,
                    deletable ? view -> confirmDelete(address) : null, true);
            row.setOnClickListener(view -> {
                // The field is read at tap time, after the dialog below has been assigned, so it
                // is the dialog holding this row.
                dialog.dismiss();
                setSelectedAddressByIndex(index);
            });
            list.addView(row);
        }
        TextView addRow = new TextView(getContext());
        addRow.setText(R.string.address_picker_add);
        // 12 dp on each side, converted to pixels for this screen.
        int padding = ViewUtils.dpToPx(12, getContext());
        addRow.setPadding(padding, padding, padding, padding);
        addRow.setOnClickListener(view -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onAddAddress();
            }
        });
        list.addView(addRow);

        ScrollView content = new ScrollView(getContext());
        content.addView(list);
        // A fresh dialog replaces the field on each tap; the title asks for a shipping address in
        // shipping mode.
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(shippingMode ? R.string.address_picker_shipping_title : R.string.address_picker_title)
                .setView(content)
                .create();
        dialog.show();
    }

    private void confirmDelete(final CustomerAddressModel address) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.address_picker_delete_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) ->
                        ((AddressDeleter) getContext()).deleteAddress(address, response -> {
                            // The host reloads the list; the selection falls back to the first
                            // address when the deleted one was selected.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // If the host has not yet reloaded the list, the old selection is
                            // still present and nothing changes here; if the reloaded list is
                            // empty, index 0 is out of range and nothing is selected.
                            if (!selectedAddress.isPresent()) {
                                setSelectedAddressByIndex(0);
                            }
                        }, new ApiCallback() {
                            @Override
                            public void onServiceError(ApiResponse response) {
                                Toast.makeText(getContext(), R.string.address_picker_delete_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNetworkError(ApiResponse response) {
                                // Network failures show the same toast as service errors.
                                onServiceError(response);
                            }
                        }))
                .show();
    }
}
