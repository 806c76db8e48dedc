/*
 * Connects the activity's preferredTextview to the preferred_explanation view found under the
 * source view, and clears that field in unbind. Unbinding twice throws IllegalStateException
 * because the first call nulls target.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class ManageAddressesActivity_ViewBinding implements Unbinder {
  private ManageAddressesActivity target;

  public ManageAddressesActivity_ViewBinding(ManageAddressesActivity target, View source) {
    this.target = target;

    target.preferredTextview = Utils.findRequiredViewAsType(source, R.id.preferred_explanation, "field 'preferredTextview'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageAddressesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preferredTextview = null;
  }
}
