/*
 * Binds PlaceOrderActivity's views and the showAppliedRewards flag from the given root view, and
 * clears the views again on unbind. Each find call fails at once, with the field name in its
 * message, when the layout lacks the id or the view has the wrong type. unbind may run only once:
 * it nulls the view fields and drops the target, and a second call throws.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class PlaceOrderActivity_ViewBinding implements Unbinder {
  private PlaceOrderActivity target;

  public PlaceOrderActivity_ViewBinding(PlaceOrderActivity target, View source) {
    this.target = target;

    target.billingAddressLayout = Utils.findRequiredViewAsType(source, R.id.billing_address_layout, "field 'billingAddressLayout'", RelativeLayout.class);
    target.giftWrapContainer = Utils.findRequiredView(source, R.id.gift_wrap_total_container, "field 'giftWrapContainer'");
    target.giftWrapTextview = Utils.findRequiredViewAsType(source, R.id.giftwrap_total, "field 'giftWrapTextview'", TextView.class);
    target.numberRewardsTextView = Utils.findRequiredViewAsType(source, R.id.number_rewards_text, "field 'numberRewardsTextView'", TextView.class);
    target.rewardsDetailContainer = Utils.findRequiredView(source, R.id.rewards_detail_container, "field 'rewardsDetailContainer'");
    target.rewardsDisclaimerTextView = Utils.findRequiredViewAsType(source, R.id.rewards_disclaimer_text, "field 'rewardsDisclaimerTextView'", TextView.class);
    target.totalRewardsTextView = Utils.findRequiredViewAsType(source, R.id.total_rewards_text, "field 'totalRewardsTextView'", TextView.class);

    Resources res = source.getContext().getResources();
    // The boolean resource is read once at bind time. It is not cleared on unbind, since it is not
    // a view.
    target.showAppliedRewards = res.getBoolean(R.bool.showAppliedRewards);
  }

  @Override
  public void unbind() {
    PlaceOrderActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the view references so the activity no longer holds the layout after unbinding.
    target.billingAddressLayout = null;
    target.giftWrapContainer = null;
    target.giftWrapTextview = null;
    target.numberRewardsTextView = null;
    target.rewardsDetailContainer = null;
    target.rewardsDisclaimerTextView = null;
    target.totalRewardsTextView = null;
  }
}
