/*
 * Connects the closet activity's product area, typed as a GridViewGroup, and its parent view to
 * their fields by id; unbind nulls both. A second unbind throws because target is cleared on the
 * first call.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.views.GridViewGroup;

public class MyClosetActivity_ViewBinding implements Unbinder {
    private MyClosetActivity target;

    public MyClosetActivity_ViewBinding(MyClosetActivity target, View source) {
        this.target = target;

        // This lookup throws if the view is missing or is not a GridViewGroup.
        target.productsArea = Utils.findRequiredViewAsType(source, R.id.products_area, "field 'productsArea'", GridViewGroup.class);
        // The parent view is looked up as a plain View to match its field, so no type check is
        // made.
        target.myClosetParentView = Utils.findRequiredView(source, R.id.closet_view, "field 'myClosetParentView'");
    }

    @Override
    public void unbind() {
        MyClosetActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.productsArea = null;
        target.myClosetParentView = null;
    }
}
