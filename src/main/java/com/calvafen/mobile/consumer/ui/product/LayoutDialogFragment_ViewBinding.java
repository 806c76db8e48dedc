/*
 * Connects the layout dialog's views to its fields. The constructor finds the required
 * LinearLayout and save button in the inflated view and routes button clicks to onClickSave.
 * unbind drops the layout reference and the click listener.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class LayoutDialogFragment_ViewBinding implements Unbinder {
    private LayoutDialogFragment target;

    /**
     * Kept so unbind can detach the click listener from the same button.
     */
    private View saveButton;

    public LayoutDialogFragment_ViewBinding(final LayoutDialogFragment target, View source) {
        this.target = target;

        View view;
        target.layout = Utils.findRequiredViewAsType(source, R.id.dialog_layout_ll, "field 'layout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.dialog_layout_button, "method 'onClickSave'");
        saveButton = view;
        // DebouncingOnClickListener drops repeat clicks until the current one has been handled, so
        // a fast double tap does not run onClickSave twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSave();
            }
        });
    }

    @Override
    public void unbind() {
        LayoutDialogFragment target = this.target;
        // target is nulled on the first call, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout = null;

        saveButton.setOnClickListener(null);
        saveButton = null;
    }
}
