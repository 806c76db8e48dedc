/*
 * Binds a ProductSummaryGridView's fields to child views of the source view, all in one
 * constructor pass. Each lookup writes straight into a field on the target, so the target's fields
 * are only filled after this object is constructed. Required lookups raise an error naming the
 * field when a view is absent or of the wrong type. The same pass also reads an integer resource
 * into the target, and unbind later drops this object's reference to it.
 */
package com.calvafen.mobile.consumer.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class ProductSummaryGridView_ViewBinding implements Unbinder {
  /**
   * The target is kept only so that unbind can release it.
   */
  private ProductSummaryGridView target;

  public ProductSummaryGridView_ViewBinding(ProductSummaryGridView target, View source) {
    this.target = target;

    // This lookup is untyped, so fullView is bound as a plain View with no cast.
    target.fullView = Utils.findRequiredView(source, R.id.full_view, "field 'fullView'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", NetworkImageView.class);
    target.gifView = Utils.findRequiredViewAsType(source, R.id.gif, "field 'gifView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.productFrameLayout = Utils.findRequiredViewAsType(source, R.id.product_search_frame, "field 'productFrameLayout'", FrameLayout.class);
    target.listPriceView = Utils.findRequiredViewAsType(source, R.id.list_price, "field 'listPriceView'", TextView.class);
    target.salesPriceView = Utils.findRequiredViewAsType(source, R.id.sales_price, "field 'salesPriceView'", TextView.class);
    target.listPriceLineTwoView = Utils.findRequiredViewAsType(source, R.id.list_priceLineTwo, "field 'listPriceLineTwoView'", TextView.class);
    // The findOptionalViewAsType lookups are used for views that some layouts may not include, while
    // the findRequiredViewAsType lookups are used for the rest; the string names the field in error messages.
    target.priceRangeView = Utils.findOptionalViewAsType(source, R.id.price_range, "field 'priceRangeView'", TextView.class);
    target.priceArea = Utils.findRequiredViewAsType(source, R.id.price_area, "field 'priceArea'", LinearLayout.class);
    target.promoText = Utils.findRequiredViewAsType(source, R.id.promo_title, "field 'promoText'", TextView.class);
    target.bannerTextFrame = Utils.findRequiredViewAsType(source, R.id.banner_frame, "field 'bannerTextFrame'", LinearLayout.class);
    target.bannerTextView = Utils.findRequiredViewAsType(source, R.id.tv_banner, "field 'bannerTextView'", TextView.class);
    target.bannerImageFrame = Utils.findRequiredViewAsType(source, R.id.banner_image_frame, "field 'bannerImageFrame'", LinearLayout.class);
    target.bannerImageView = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'bannerImageView'", NetworkImageView.class);
    // The swatch, wishlist, brand and like-count fields may be left null when the inflated layout
    // lacks those ids, so code that reads them must handle null.
    target.swatchList = Utils.findOptionalViewAsType(source, R.id.swatches_list, "field 'swatchList'", LinearLayout.class);
    target.swatchHolderView = Utils.findOptionalViewAsType(source, R.id.swatch_holder_view, "field 'swatchHolderView'", RelativeLayout.class);
    target.wishlistIcon = Utils.findOptionalViewAsType(source, R.id.plp_wishlist, "field 'wishlistIcon'", ImageView.class);
    target.brandView = Utils.findOptionalViewAsType(source, R.id.brand_name, "field 'brandView'", TextView.class);

    target.likeCountContainer = Utils.findOptionalViewAsType(source, R.id.like_count_container, "field 'likeCountContainer'", ViewGroup.class);
    target.likeCountTextView = Utils.findOptionalViewAsType(source, R.id.like_count_text, "field 'likeCountTextView'", TextView.class);
    target.likeCountImageView = Utils.findOptionalViewAsType(source, R.id.like_count_image, "field 'likeCountImageView'", ImageView.class);

    // The multiplier is read from the source view's context, so it follows that context's resource
    // configuration at bind time and is not refreshed later.
    target.baseMultipler = source.getContext().getResources().getInteger(R.integer.plp_multiplier_base);
  }

  @Override
  public void unbind() {
    // Only the reference held here is cleared. The view fields already written into the target
    // stay set.
    target = null;
  }
}
