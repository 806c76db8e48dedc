/*
 * Connects the activity's GridView field to the required view with id list, and unbind clears it
 * again. A second unbind throws because target is nulled on the first call.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class MultipleProductsActivity_ViewBinding implements Unbinder {
    private MultipleProductsActivity target;

    public MultipleProductsActivity_ViewBinding(MultipleProductsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view is missing or is not a GridView.
        target.productGridView = Utils.findRequiredViewAsType(source, R.id.list, "field 'productGridView'", GridView.class);
    }

    @Override
    public void unbind() {
        MultipleProductsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.productGridView = null;
    }
}
