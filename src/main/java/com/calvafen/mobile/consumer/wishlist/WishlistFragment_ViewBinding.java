/*
 * Connects WishlistFragment's bound fields and its onClickShop handler to views found in the given
 * source view, and unbind undoes both. The constructor must run after inflation, and unbind may
 * run only once.
 */
package com.calvafen.mobile.consumer.wishlist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class WishlistFragment_ViewBinding implements Unbinder {
  private WishlistFragment target;

  /**
   * Kept so that unbind can detach the click listener from the wishlist_shop view.
   */
  private View view2131361902;

  public WishlistFragment_ViewBinding(WishlistFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at once if the ID is missing or has the wrong type, and the
    // quoted text names the field in that error.
    target.layoutSigned = Utils.findRequiredViewAsType(source, R.id.layout_signed_wishlist, "field 'layoutSigned'", LinearLayout.class);
    target.layoutUnsigned = Utils.findRequiredViewAsType(source, R.id.layout_unsign, "field 'layoutUnsigned'", LinearLayout.class);
    target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.emptyWishlistlabel = Utils.findRequiredView(source, R.id.empty_wishlist_label, "field 'emptyWishlistlabel'");
    target.emptyWishlistTv = Utils.findRequiredViewAsType(source, R.id.empty_wishlist_tv, "field 'emptyWishlistTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wishlist_shop, "method 'onClickShop'");
    view2131361902 = view;
    // The debouncing listener keeps a rapid second tap from calling onClickShop twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clause) {
        target.onClickShop();
      }
    });
  }

  @Override
  public void unbind() {
    WishlistFragment target = this.target;
    // A second call throws, because target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutSigned = null;
    target.layoutUnsigned = null;
    target.progressView = null;
    target.emptyWishlistlabel = null;
    target.emptyWishlistTv = null;

    view2131361902.setOnClickListener(null);
    view2131361902 = null;
  }
}
