/*
 * Looks up a ManageCardsActivity's card list and preferred-explanation text view in a root view
 * and stores them on the activity; unbind clears both fields again.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gpshopper.charlotterusse.R;

public class ManageCardsActivity_ViewBinding implements Unbinder {
    private ManageCardsActivity target;

    public ManageCardsActivity_ViewBinding(ManageCardsActivity target, View source) {
        this.target = target;

        // The card list is required, so a layout without it fails at bind time; the explanation
        // view is optional and may be left null, so code using it must check.
        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.card_list, "field 'recyclerView'", RecyclerView.class);
        target.preferredTextview = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.preferred_explanation, "field 'preferredTextview'", TextView.class);
    }

    @Override
    public void unbind() {
        ManageCardsActivity target = this.target;
        // unbind may run only once: a second call finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.preferredTextview = null;
    }
}
