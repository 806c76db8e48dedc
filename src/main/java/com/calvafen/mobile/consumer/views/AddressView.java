package com.calvafen.mobile.consumer.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;

/**
 * Shows one address as the address list row does; the host context must be an Activity.
 */
public class AddressView extends FrameLayout {

    /**
     * setAddress and the constructors require an Activity context, because the row is built from
     * one.
     */
    private CustomerAddressModel address;
    private View addressRow;

    public AddressView(Context context) {
        super(context);
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAddress(CustomerAddressModel address) {
        this.address = address;
        // Each call replaces the previous row.
        removeAllViews();
        addressRow = new AddressWrapper(address).createView((Activity) getContext());
        addView(addressRow);
    }

    /**
     * Shows the name of the given address on the current row, e.g. the entered name over a
     * suggested address.
     */
    public void setName(CustomerAddressModel nameSource) {
        // Before setAddress there is no row, so nothing happens. Only the shown name changes;
        // getAddress still returns the address that was set.
        if (addressRow != null) {
            ((TextView) addressRow.findViewById(R.id.name)).setText(new AddressWrapper(nameSource).getFullName());
        }
    }

    public CustomerAddressModel getAddress() {
        return address;
    }
}
