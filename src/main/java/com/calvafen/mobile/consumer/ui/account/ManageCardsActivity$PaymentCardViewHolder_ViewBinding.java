/*
 * Fills a PaymentCardViewHolder's six view fields from its row view and routes clicks on
 * payment_card_root to onClickPaymentCardRoot. unbind nulls those fields and removes the click
 * listener; a second unbind throws because target is already null.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class ManageCardsActivity$PaymentCardViewHolder_ViewBinding implements Unbinder {
  private ManageCardsActivity.PaymentCardViewHolder target;

  /**
   * Kept only so unbind can detach the click listener from the root view.
   */
  private View rootView;

  public ManageCardsActivity$PaymentCardViewHolder_ViewBinding(final ManageCardsActivity.PaymentCardViewHolder target, View source) {
    this.target = target;

    target.numberView = Utils.findRequiredViewAsType(source, R.id.number, "field 'numberView'", TextView.class);
    target.expireView = Utils.findRequiredViewAsType(source, R.id.expire_date, "field 'expireView'", TextView.class);
    target.ownerNameView = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'ownerNameView'", TextView.class);
    target.cardImgView = Utils.findRequiredViewAsType(source, R.id.cardImg, "field 'cardImgView'", ImageView.class);
    target.deleteView = Utils.findRequiredView(source, R.id.delete, "field 'deleteView'");
    target.isCheckedView = Utils.findRequiredView(source, R.id.isPreferred, "field 'isCheckedView'");
    View view;
    view = Utils.findRequiredView(source, R.id.payment_card_root, "method 'onClickPaymentCardRoot'");
    rootView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap calls
    // onClickPaymentCardRoot once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPaymentCardRoot();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageCardsActivity.PaymentCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberView = null;
    target.expireView = null;
    target.ownerNameView = null;
    target.cardImgView = null;
    target.deleteView = null;
    target.isCheckedView = null;

    // Detaching the listener means a later click cannot reach a holder whose view fields are now
    // null.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
