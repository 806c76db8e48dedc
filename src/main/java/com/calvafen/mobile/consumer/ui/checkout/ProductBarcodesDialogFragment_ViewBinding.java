/*
 * Connects ProductBarcodesDialogFragment to its dialog view. The constructor assigns the recycler
 * view field and routes clicks on the close view to onClickClose, and unbind detaches both. Both
 * lookups are required, so a layout missing either id throws, naming the field or the method.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class ProductBarcodesDialogFragment_ViewBinding implements Unbinder {
    private ProductBarcodesDialogFragment target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View closeView;

    public ProductBarcodesDialogFragment_ViewBinding(final ProductBarcodesDialogFragment target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.product_barcodes_recyclerview, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.close, "method 'onClickClose'");
        this.closeView = view;
        // DebouncingOnClickListener filters out repeated clicks in quick succession before calling
        // onClickClose.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickClose();
            }
        });
    }

    @Override
    public void unbind() {
        ProductBarcodesDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw instead of repeating.
        this.target = null;

        target.recyclerView = null;

        // Removing the listener stops the close view from calling into the fragment after
        // unbinding.
        this.closeView.setOnClickListener(null);
        this.closeView = null;
    }
}
