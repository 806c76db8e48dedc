/*
 * Connects PromotionDetailActivity's annotated view fields to views found by id in the given root,
 * and routes clicks on four of those views to the activity's handlers. The constructor fills the
 * fields and keeps its own reference to each clickable view. unbind later clears the fields and
 * detaches the listeners through those kept references.
 */
package com.calvafen.mobile.consumer.ui.promotion;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.views.NetworkImageView;

public class PromotionDetailActivity_ViewBinding implements Unbinder {
  private PromotionDetailActivity target;

  /**
   * Kept only so unbind can remove this view's click listener after the target's fields are
   * nulled.
   */
  private View viewPromotionDetailImage;

  private View viewGetCode;

  private View viewUseNow;

  private View viewUseLater;

  public PromotionDetailActivity_ViewBinding(final PromotionDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is missing or the view has the wrong type, and the
    // description string names the field in that failure.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.activity_promotion_detail_rootview, "field 'rootView'", RelativeLayout.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.promotion_detail_title, "field 'titleTv'", TextView.class);
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.promotion_detail_dates, "field 'dateTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionTv'", TextView.class);
    target.channelsTV = Utils.findRequiredViewAsType(source, R.id.channels, "field 'channelsTV'", TextView.class);
    // One lookup serves both the mainImage field and the click listener, and the description names
    // both.
    view = Utils.findRequiredView(source, R.id.promotion_detail_image, "field 'mainImage' and method 'promotionImageOnClick'");
    target.mainImage = Utils.castView(view, R.id.promotion_detail_image, "field 'mainImage'", NetworkImageView.class);
    viewPromotionDetailImage = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding to the activity's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.promotionImageOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_code, "field 'getCodeView' and method 'getCodeOnClick'");
    target.getCodeView = view;
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getCodeOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.use_now, "field 'useNowView' and method 'useNowOnClick'");
    target.useNowView = view;
    viewUseNow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.useNowOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.use_later, "field 'useLaterButton' and method 'useLaterOnClick'");
    target.useLaterButton = Utils.castView(view, R.id.use_later, "field 'useLaterButton'", Button.class);
    viewUseLater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam converts the clicked View to the Button that useLaterOnClick takes.
        target.useLaterOnClick(Utils.castParam(v, "doClick", 0, "useLaterOnClick", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    PromotionDetailActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.titleTv = null;
    target.dateTv = null;
    target.descriptionTv = null;
    target.channelsTV = null;
    target.mainImage = null;
    target.useLaterButton = null;
    target.getCodeView = null;
    target.useNowView = null;

    // Listeners are removed so the views no longer call into the activity.
    viewPromotionDetailImage.setOnClickListener(null);
    viewPromotionDetailImage = null;
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewUseNow.setOnClickListener(null);
    viewUseNow = null;
    viewUseLater.setOnClickListener(null);
    viewUseLater = null;
  }
}
