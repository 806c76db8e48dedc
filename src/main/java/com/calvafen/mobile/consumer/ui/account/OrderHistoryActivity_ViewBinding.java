/*
 * Binds OrderHistoryActivity's required no-orders view from a root view and clears it on unbind; a
 * second unbind throws IllegalStateException because target is already null.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.view.View;

import butterknife.Unbinder;

import com.gpshopper.charlotterusse.R;

public class OrderHistoryActivity_ViewBinding implements Unbinder {
    private OrderHistoryActivity target;

    public OrderHistoryActivity_ViewBinding(OrderHistoryActivity target, View source) {
        this.target = target;

        target.noOrdersView = butterknife.internal.Utils.findRequiredView(source, R.id.no_orders, "field 'noOrdersView'");
    }

    @Override
    public void unbind() {
        OrderHistoryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.noOrdersView = null;
    }
}
