/*
 * Renders one product cell of a search-results grid, laid out by a search-layout model taken
 * either from the shared mobile config or from the caller. Every constructor calls applyTemplate
 * once: it inflates one of four cell layouts, binds the child views, and computes cell, text-area
 * and image heights in pixels from the display metrics and the model's visibility and line-count
 * options. bindProduct then fills the prepared views from a Product2 and reads the heights, banner
 * image height and colour mode that applyTemplate stored in fields, so applyTemplate must run
 * first. Swatch, wishlist and like-count clicks call back into the products manager and reload the
 * cell image in place.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerHGravity;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerVGravity;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerWidth;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CellBorderRoundness;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CellBorderThickness;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SearchLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TemplateId;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.DimensionUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Layout options are fixed when the view is built; bindProduct can be called again on the same
 * view to show another product with those options.
 */
public class ProductSummaryGridView extends FrameLayout {

  /**
   * Total cell height in pixels. applyTemplate replaces this starting value with the screen height
   * times heightRatio.
   */
  private int cellHeight = 170;
  /**
   * Pixel height reserved for the text, price, banner, brand and swatch rows. The image area gets
   * cellHeight minus this value.
   */
  private int contentHeight = 0;
  /**
   * Pixel height for an image banner, chosen from the banner size in applyTemplate and applied in
   * bindProduct. It stays 0 unless the banner type is IMAGE.
   */
  private int bannerImageHeight = 0;
  /**
   * Width of one grid column in pixels. Here it is used only to scale the image-banner side
   * margin.
   */
  private int cellWidth = 0;
  private int screenPaddingPx = 0;

  /**
   * Fraction of the screen height one cell takes. applyTemplate reads it, so the two-argument
   * constructor must set it before that call, and applyTemplate raises it to 0.60 when the text
   * content is tall.
   */
  private double heightRatio = 0.5;
  private SearchLayoutModel layoutModel;

  public ProductSummaryGridView(Context context) {
    super(context);
    this.layoutModel = MobileConfigManager.getInstance().getConfig().getSearchLayout();
    applyTemplate();
  }

  /**
   * heightRatio is assigned before applyTemplate because applyTemplate uses it to compute
   * cellHeight.
   */
  public ProductSummaryGridView(Context context, double heightRatio) {
    super(context);
    this.heightRatio = heightRatio;
    this.layoutModel = MobileConfigManager.getInstance().getConfig().getSearchLayout();
    applyTemplate();
  }

  public ProductSummaryGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.layoutModel = MobileConfigManager.getInstance().getConfig().getSearchLayout();
    applyTemplate();
  }

  /**
   * Uses the given layout model in place of the search layout from the shared config; the grid
   * type still comes from the shared config.
   */
  public ProductSummaryGridView(Context context, SearchLayoutModel layoutModel){
    super(context);
    this.layoutModel = layoutModel;
    applyTemplate();
  }

  @BindView(R.id.title)
  TextView titleView;
  @BindView(R.id.list_price)
  TextView listPriceView;
  @BindView(R.id.list_priceLineTwo)
  TextView listPriceLineTwoView;
  @BindView(R.id.price_range)
  TextView priceRangeView;
  @BindView(R.id.sales_price)
  TextView salesPriceView;
  @BindView(R.id.image)
  NetworkImageView imageView;
  @BindView(R.id.gif)
  ImageView gifView;
  @BindView(R.id.promo_title)
  TextView promoText;
  @BindView(R.id.banner_image_frame)
  LinearLayout bannerImageFrame;
  @BindView(R.id.full_view)
  View fullView;
  /**
   * Extra text-area height in dp, read from an integer resource; applyTemplate converts it to
   * pixels with the display density.
   */
  @BindInt(R.integer.plp_multiplier_base)
  int baseMultipler;
  @BindView(R.id.product_search_frame)
  FrameLayout productFrameLayout;
  @BindView(R.id.brand_name)
  TextView brandView;

  @BindView(R.id.price_area)
  LinearLayout priceArea;
  @BindView(R.id.swatches_list)
  LinearLayout swatchList;
  @BindView(R.id.plp_wishlist)
  ImageView wishlistIcon;
  @BindView(R.id.swatch_holder_view)
  RelativeLayout swatchHolderView;
  @BindView(R.id.like_count_container)
  ViewGroup likeCountContainer;
  @BindView(R.id.like_count_text)
  TextView likeCountTextView;
  @BindView(R.id.like_count_image)
  ImageView likeCountImageView;

  @BindView(R.id.iv_banner)
  NetworkImageView bannerImageView;
  @BindView(R.id.banner_frame)
  LinearLayout bannerTextFrame;
  @BindView(R.id.tv_banner)
  TextView bannerTextView;

  /**
   * Product passed to the detail screen when the extra-swatches cell is tapped. It stays null
   * unless setSourceProduct is called.
   */
  private Product2 sourceProduct;
  /**
   * Result of MobileConfig.isSearchLayoutValid(). When it is false, prices and promo text take
   * their colours from the global config, not from the layout model's text styles.
   */
  private boolean flagColorsEnabled;

  /**
   * Builds the cell once, in this order: inflate the template, bind the views, size the cell, then
   * style its text, borders and banner. A template id with no case here uses the price-promo-name
   * layout.
   */
  private void applyTemplate(){

    switch(layoutModel.getTemplateId()){
      case NORMAL_NAME_PRICE_PROMO:
        inflate(getContext(), R.layout.view_normal_name_price_promo, this);
        break;
      case NORMAL_PRICE_PROMO_NAME:
        inflate(getContext(), R.layout.view_normal_price_promo_name, this);
        break;
      case OVERLAY_NAME_PRICE_PROMO:
        inflate(getContext(), R.layout.view_overlay_name_price_promo, this);
        break;
      case VARIANTS_WISHLIST_CELL:
        inflate(getContext(), R.layout.view_name_promo_variant_wishlist, this);
        break;
      default:
        inflate(getContext(), R.layout.view_normal_price_promo_name, this);
    }
    // Binding must follow inflation because the bound views only exist after the chosen layout has
    // been added to this view.
    ButterKnife.bind(this);

    //Cell width from the screen padding and the configured number of grid columns
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels;

    // Only NONE and DEFAULT are handled. Any other value leaves the padding at its initial 0.
    switch (layoutModel.getScreenPadding()){
      case NONE: screenPaddingPx = 0; break;
      case DEFAULT: screenPaddingPx = 40; break;
    }
    // Grid type strings are matched exactly, and an unknown type falls back to two columns. For
    // example, a 1080 px wide screen with DEFAULT padding gives (1080 - 40) / 2 = 520 px per cell.
    switch (MobileConfigManager.getInstance().getConfig().getSearchLayoutGridType()){
      case "ONE_COLUMN": cellWidth = width - screenPaddingPx; break;
      case "TWO_COLUMN": cellWidth = (width - screenPaddingPx) / 2; break;
      case "THREE_COLUMN": cellWidth = (width - screenPaddingPx) / 3; break;
      default: cellWidth = (width - screenPaddingPx) / 2;
    }

    //Apply image fit mode
    switch (layoutModel.getImageFitMode()){
      case CENTER_CROP:
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        break;
      default:
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        break;
    }

    imageView.setBackgroundColor(layoutModel.getImageAreaBackgroundColor().toAndroidColor());
    // Fixed base height of the text area
    contentHeight = 40;
    // baseMultipler is in dp, multiply with density to convert to pixels
    if(baseMultipler > 0) {
      contentHeight += (baseMultipler * metrics.density);
    }

    //Apply to Title area ( height dependent on maxLines )
    if (layoutModel.isTitleTextVisible()){
      // Clamps the configured line count to at least 1. With two lines at density 2.0, 2 × 20 × 2
      // = 80 px is added.
      int titleMaxLines = layoutModel.getTitleTextLines() < 1 ? 1 : layoutModel.getTitleTextLines();

      titleView.setMaxLines(titleMaxLines);
      // 20dp per line
      contentHeight += (titleMaxLines * 20 * metrics.density);
      titleView.setVisibility(VISIBLE);
      ViewUtils.applyTextStyles(getContext().getAssets(), titleView, layoutModel.getTitleText());
    }else{
      titleView.setVisibility(GONE);
    }

    //Apply to Promo area ( height dependent on maxLines )
    if (layoutModel.isPromoTextVisible()){
      // 20dp per line, 23dp when no max lines are set
      contentHeight += ( layoutModel.getPromoMaxLines() == 0 ? (23 * metrics.density) : (layoutModel.getPromoMaxLines() * 20 * metrics.density));
      promoText.setVisibility(VISIBLE);
      // The layout's own max-lines setting is kept when the count is 0 or 1; only counts above 1
      // are set here.
      if(layoutModel.getPromoMaxLines() > 1) {
        promoText.setMaxLines(layoutModel.getPromoMaxLines());
      }
      ViewUtils.applyTextStyles(getContext().getAssets(), promoText, layoutModel.getPromoText());
    }else{
      promoText.setVisibility(GONE);
    }

    //Apply to Price area
    if (layoutModel.isPriceTextVisible()){
      contentHeight += (23 * metrics.density);
      salesPriceView.setVisibility(VISIBLE);
      // Gives the second list-price line the same paint flags as the single-line list price, so
      // both lines draw their text the same way.
      listPriceLineTwoView.setPaintFlags(listPriceView.getPaintFlags()); // copy the list price paint flags to the second line
      // Exactly one of the two list-price views is shown, depending on the two-line pricing
      // option; bindProduct can hide it again.
      listPriceView.setVisibility(layoutModel.showTwoLinePricing() ? GONE : VISIBLE);
      listPriceLineTwoView.setVisibility(layoutModel.showTwoLinePricing() ? VISIBLE : GONE);
      if(priceRangeView != null){
        ViewUtils.applyTextStyles(getContext().getAssets(), priceRangeView, layoutModel.getListPriceText());
      }
      ViewUtils.applyTextStyles(getContext().getAssets(), listPriceView, layoutModel.getListPriceText());
      ViewUtils.applyTextStyles(getContext().getAssets(), salesPriceView, layoutModel.getSalesPriceText());
      ViewUtils.applyTextStyles(getContext().getAssets(), listPriceLineTwoView, layoutModel.getListPriceText());
    }else{
      salesPriceView.setVisibility(GONE);
    }
    //Reserve space for the banner area
    if (layoutModel.isBannerEnabled() != null && layoutModel.isBannerEnabled()){
      contentHeight += 25 * metrics.density;
    }
    // The brand row counts toward the height only when this template contains a brand view.
    if(layoutModel.isShowBrand() && brandView != null){
      contentHeight += 25 * metrics.density;
      ViewUtils.applyTextStyles(getContext().getAssets(), brandView, layoutModel.getBrandText());
      brandView.setVisibility(VISIBLE);
    }

    //Reserve space for the swatch area
    if(layoutModel.getTemplateId()==TemplateId.VARIANTS_WISHLIST_CELL){
      contentHeight += 34 * metrics.density;
    }else if (swatchHolderView != null) {
      contentHeight += 10 * metrics.density;
    }

    //use a taller cell when the text content needs a lot of space
    if (contentHeight > 400){
      heightRatio = 0.60;
    }

    // For example, 1920 px × 0.5 = 960 px per cell. With a 232 px text area, the product frame and
    // image get 728 px.
    cellHeight = (int) (metrics.heightPixels * heightRatio);
    ViewGroup.LayoutParams layoutParams = productFrameLayout.getLayoutParams();
    layoutParams.height = (cellHeight - contentHeight);
    productFrameLayout.setLayoutParams(layoutParams);

    // The still image and the GIF view are given the same layout params object, so they always
    // share one height.
    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
    layoutParams2.height = (cellHeight - contentHeight);
    imageView.setLayoutParams(layoutParams2);
    gifView.setLayoutParams(layoutParams2);

    ViewGroup.LayoutParams layoutParams3 = findViewById(R.id.full_view).getLayoutParams();
    layoutParams3.height = cellHeight;
    fullView.setLayoutParams(layoutParams3);

    // Paints the whole cell with the text-area background; the image view keeps its own colour,
    // which was set above.
    fullView.setBackgroundColor(layoutModel.getTextAreaBackgroundColor().toAndroidColor());

    flagColorsEnabled = MobileConfig.isSearchLayoutValid();

    // Set colors for promotion text & listPrice
    if(!flagColorsEnabled) {
      promoText.setTextColor(MobileConfigManager.getInstance().getConfig().getProductPromotionTextColor());
      listPriceView.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceTextColor());
      salesPriceView.setTextColor(MobileConfigManager.getInstance().getConfig().getSalesPriceTextColor());
      listPriceLineTwoView.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceTextColor());
    }

    // Apply gravity on text
    Integer gravity;
    // Maps the configured alignment to a gravity; CENTER and any value with no case give centred
    // price text.
    switch (layoutModel.getPriceTextAlignment()){
      case LEFT:
        gravity = Gravity.START;
        break;
      case RIGHT:
        gravity = Gravity.END;
        break;
      case CENTER:
      default:
        gravity = Gravity.CENTER;
        break;
    }
    priceArea.setGravity(gravity);
    listPriceLineTwoView.setGravity(gravity);

    // Adds a rounded background behind the prices, with 10 dp side and 5 dp top and bottom padding
    // converted to pixels.
    if(layoutModel.hasBorderAroundPrice()){
      priceArea.setBackgroundResource(R.drawable.square_rounded_background);
      int paddingSides = ViewUtils.dpToPx(10, getContext());
      int paddingTopBottom = ViewUtils.dpToPx(5, getContext());
      priceArea.setPadding(paddingSides, paddingTopBottom, paddingSides, paddingTopBottom);
    }

    // The like-count colour reuses the global list-price colour whatever the colour mode.
    if(layoutModel.hasLikeCount()){
      if(likeCountContainer != null){
        likeCountContainer.setVisibility(VISIBLE);
        likeCountTextView.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceTextColor());
      }
    }

    View border_overlay = findViewById(R.id.border_overlay);
    View border_mask_overlay = findViewById(R.id.border_mask_overlay);

    // The border overlay is shown only for THIN thickness. Its drawable shape follows the
    // roundness, and MULTIPLY blends the configured border colour into it.
    if(layoutModel.getCellBorderThickness() == CellBorderThickness.THIN){
      if(layoutModel.getCellBorderRoundness() == CellBorderRoundness.ROUNDED){
        border_overlay.setBackgroundResource(R.drawable.rounded_border);
      }else{
        border_overlay.setBackgroundResource(R.drawable.sharp_border);
      }
      border_overlay.setVisibility(VISIBLE);
      border_overlay.getBackground().setColorFilter(layoutModel.getCellBorderColor().toAndroidColor(), PorterDuff.Mode.MULTIPLY);
    }else{
      border_overlay.setVisibility(GONE);
    }

    // This mask depends only on roundness, not thickness. It is tinted with the screen background
    // colour, so it blends into the screen around the rounded corners.
    if(layoutModel.getCellBorderRoundness() == CellBorderRoundness.ROUNDED){
      border_mask_overlay.setVisibility(VISIBLE);
      border_mask_overlay.getBackground().setColorFilter(layoutModel.getScreenBackgroundColor().toAndroidColor(), PorterDuff.Mode.MULTIPLY);
    }else{
      border_mask_overlay.setVisibility(GONE);
    }

    if (layoutModel.isBannerEnabled() != null && layoutModel.isBannerEnabled()) {

      if (layoutModel.getBannerType() == BannerType.TEXT) {

        // Horizontal alignment is applied only when the frame's parent uses FrameLayout params;
        // otherwise the frame keeps its layout position.
        if (bannerTextFrame.getLayoutParams() instanceof FrameLayout.LayoutParams) {
          FrameLayout.LayoutParams textFrameLayoutParams = (FrameLayout.LayoutParams) bannerTextFrame.getLayoutParams();
          textFrameLayoutParams.gravity = layoutModel.getBannerHAlign().getGravity();
          bannerTextFrame.setLayoutParams(textFrameLayoutParams);
        }

        ViewUtils.applyTextStyles(getContext().getAssets(), bannerTextView, layoutModel.getBannerText());
        bannerTextView.setMaxLines(1);
        // The banner background combines the configured transparency with the banner colour's R, G
        // and B values.
        bannerTextView.setBackgroundColor((new ColorModel(
            layoutModel.getBannerTransparency(),
            layoutModel.getBannerBackgroundColor().getR(),
            layoutModel.getBannerBackgroundColor().getG(),
            layoutModel.getBannerBackgroundColor().getB()
        )).toAndroidColor());

        bannerTextFrame.setVisibility(VISIBLE);
        bannerTextFrame.setGravity(layoutModel.getBannerVAlign().getGravity());

        // For HALF width, a weight of 1 is set on the text inside its LinearLayout frame; FULL
        // keeps the weight from the layout.
        if (layoutModel.getBannerWidth() == BannerWidth.HALF) {
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerTextView.getLayoutParams();
          params.weight = 1;
          bannerTextView.setLayoutParams(params);
        }
      } else if (layoutModel.getBannerType() == BannerType.IMAGE) {

        // Align the banner image to the top or bottom when requested
        ViewGroup.LayoutParams params = bannerImageFrame.getLayoutParams();
        // TOP and BOTTOM also pin the image within its bounds to the start or end. Any other value
        // keeps the layout's scale type.
        BannerHGravity imageHGravity = layoutModel.getBannerHAlign();
        switch (imageHGravity) {
        case TOP:
          bannerImageView.setScaleType(ImageView.ScaleType.FIT_START);
          break;
        case BOTTOM:
          bannerImageView.setScaleType(ImageView.ScaleType.FIT_END);
          break;
        default:
          break;
        }

        if (params instanceof FrameLayout.LayoutParams) {
          ((FrameLayout.LayoutParams) params).gravity = imageHGravity.getGravity();
        }
        bannerImageFrame.setLayoutParams(params);

        bannerImageFrame.setVisibility(VISIBLE);
        BannerVGravity imageVAlign = layoutModel.getBannerVAlign();

        bannerImageFrame.setGravity(imageVAlign.getGravity());

        // The side margin is a fraction of the column width. For example, 520 px × 0.05 = 26 px,
        // applied only for LEFT or RIGHT vertical alignment.
        int sPadding = (int) (cellWidth * layoutModel.getBannerPadding());
        LinearLayout.LayoutParams params2 = ((LinearLayout.LayoutParams) bannerImageView.getLayoutParams());
        // The size chooses both the layout weight and the pixel height used later in bindProduct.
        // With a 960 px cell, S gives 160, M and unknown sizes give 240, and L gives 480.
        switch (layoutModel.getBannerSize()) {
        case S:
          params2.weight = 2;
          bannerImageHeight = cellHeight / 6;
          break;
        case M:
          params2.weight = 3;
          bannerImageHeight = cellHeight / 4;
          break;
        case L:
          params2.weight = 6;
          bannerImageHeight = cellHeight / 2;
          break;
        default:
          params2.weight = 3;
          bannerImageHeight = cellHeight / 4;
        }

        if (imageVAlign == BannerVGravity.LEFT) {
          params2.setMargins(sPadding, 0, 0, 0);
        } else if (imageVAlign == BannerVGravity.RIGHT) {
          params2.setMargins(0, 0, sPadding, 0);
        }

        bannerImageView.setLayoutParams(params2);
      }

    } else {
      // When the banner is off, the text frame is INVISIBLE and still takes up layout space, while
      // the image frame is GONE and takes none.
      bannerTextFrame.setVisibility(INVISIBLE);
      bannerImageFrame.setVisibility(GONE);
    }
  }

  /**
   * Returns the mode passed to the last bindProduct call, or false before any bind.
   */
  public boolean isCompactMode() {
    return compactMode;
  }

  private boolean compactMode = false;

  /**
   * bindProduct only sets the promo text and never changes its visibility, so the promo stays
   * hidden for later binds.
   */
  public void hidePromoText() {
    promoText.setVisibility(GONE);
  }

  /**
   * Binds in normal mode, keeping the heights that applyTemplate set.
   */
  public void setProduct(final Product2 product) {
    bindProduct(product, false);
  }

  /**
   * A null product leaves the cell unchanged. Otherwise this sets the click handlers, image,
   * texts, prices, banner, swatches, wishlist and like-count state using the sizes and colour mode
   * stored by applyTemplate.
   */
  public void bindProduct(final Product2 product, boolean compactMode) {
    if (product != null) {
      if (likeCountContainer != null) {
        likeCountContainer.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View v) {
            // The callback receives the saved products. When like counts are enabled, it refreshes
            // this cell from each saved entry whose variant group id equals this product's.
            ProductsManager.getInstance().addToWishlist(product, CalvaFenApplication.getInstance().getAdobeAnalytics(), "Search Results", getContext(),!layoutModel.hasLikeCount(),
                (products) -> {
                  if(layoutModel.hasLikeCount()) {
                    for (Product2 savedProduct : products) {
                      if (product != null) {
                        if (product.getVariantGroupId() != null && product.getVariantGroupId().equals(savedProduct.getVariantGroupId())) {
                          updateLikeCount(savedProduct); // Update the like count
                        }
                      }
                    }
                  }
                });
          }
        });
      }
      this.compactMode = compactMode;
      boolean cartAndListPriceMatch = false;
      // The flag ends up false only when list and cart prices differ and the cart price is
      // non-zero. Price 30 with cart 20 gives false, which shows a sale. A cart price of 0 gives
      // true, which shows only the list price.
      if (product.getPriceDouble() != product.getCartPriceDouble() && (BigDecimal.ZERO.compareTo(new BigDecimal(product.getCartPriceDouble())) != 0)) {
        cartAndListPriceMatch = false;
      } else {
        cartAndListPriceMatch = true;
      }
      String imageUrl = product.getImageUrl();
      if (imageUrl != null && !imageUrl.isEmpty() && URLUtil.isValidUrl(imageUrl)) {
        // A URL containing .gif is loaded by Glide as an animation into the GIF view. Any other
        // image goes to the network image view, and the GIF view is made INVISIBLE, not GONE.
        if (imageUrl.contains(".gif")) {
          Glide.with(getContext()).load(imageUrl).asGif().into(gifView);
          gifView.setVisibility(VISIBLE);
        } else {
          gifView.setVisibility(INVISIBLE);
          imageView.setImageUrl(imageUrl, ApiClient.getImageLoader());
        }

        // Compact mode gives the image the full cellHeight and grows the outer view to cellHeight
        // plus contentHeight. For example, 960 + 232 = 1192 px. This runs only when the image URL
        // is valid.
        if(compactMode){
          fullView.getLayoutParams().height = cellHeight + contentHeight;
          imageView.getLayoutParams().height = cellHeight;
          gifView.getLayoutParams().height = cellHeight;
          productFrameLayout.getLayoutParams().height = cellHeight;

          fullView.requestLayout();
        }
      }

      titleView.setText(product.getName());

      // Several promotions are shown one per line; with one or none, the promotion title is used.
      if (product.getPromotions().size() > 1) {
        promoText.setText(TextUtils.join("\n", product.getPromotions()));
      } else {
        promoText.setText(product.getPromotionTitle());
      }

      // The variants template shows a min-max range only when the range option is on and the two
      // variant prices differ. For example, 19.99 and 29.99 give the two formatted values joined
      // by a hyphen, and the single-price views are hidden.
      if (layoutModel.getTemplateId()==TemplateId.VARIANTS_WISHLIST_CELL && layoutModel.getPriceRange()
          && (new BigDecimal(product.getMinVariantPrice()).compareTo(new BigDecimal(product.getMaxVariantPrice()))) != 0) {
        listPriceView.setVisibility(GONE);
        salesPriceView.setVisibility(GONE);
        listPriceLineTwoView.setVisibility(GONE);
        if (priceRangeView != null) {
          priceRangeView.setVisibility(VISIBLE);
          priceRangeView.setText(
              product.getFormatted(product.getMinVariantPrice(), layoutModel.getPriceDecimalMode()) + "-" + product.getFormatted(product.getMaxVariantPrice(),
                  layoutModel.getPriceDecimalMode()));
        }
      }else{

        // Visibility is reset on every bind because an earlier bind of this view may have hidden
        // these views for a price range.
        boolean priceVisible = layoutModel.isPriceTextVisible();
        salesPriceView.setVisibility(priceVisible ? VISIBLE : GONE);
        listPriceView.setVisibility(priceVisible && !layoutModel.showTwoLinePricing() ? VISIBLE : GONE);
        listPriceLineTwoView.setVisibility(priceVisible && layoutModel.showTwoLinePricing() ? VISIBLE : GONE);
        if (priceRangeView != null) {
          priceRangeView.setVisibility(GONE);
        }
        listPriceView.setText(layoutModel.getListPriceTextPrefix() + product.getFormatted(product.getPriceDouble(), layoutModel.getPriceDecimalMode()));
        if(!layoutModel.showTwoLinePricing()){
          // When there is no sale, the list price is hidden and the sales view alone shows the
          // regular price.
          listPriceView.setVisibility(cartAndListPriceMatch || !priceVisible ? GONE : VISIBLE);
        }else{
          listPriceLineTwoView.setVisibility(cartAndListPriceMatch || !priceVisible ? GONE : VISIBLE);
        }

        if (cartAndListPriceMatch) {
          salesPriceView.setText(product.getFormatted(product.getPriceDouble(), layoutModel.getPriceDecimalMode()));
          salesPriceView.setTextColor(layoutModel.getListPriceText().getColor().toAndroidColor());
        } else {
          salesPriceView.setText(layoutModel.getSalesPriceTextPrefix() + product.getFormatted(product.getCartPriceDouble(), layoutModel.getPriceDecimalMode()));
          salesPriceView.setTextColor(layoutModel.getListPriceText().getColor().toAndroidColor());
          salesPriceView.setTextColor(layoutModel.getSalesPriceText().getColor().toAndroidColor());
          // On sale, the list price takes the layout's list-on-sale style when layout colours are
          // valid; otherwise it uses the global list-on-sale colour.
          if(flagColorsEnabled) {
            ViewUtils.applyTextStyles(getContext().getAssets(), listPriceView, layoutModel.getListPriceOnSalesPriceText());
            ViewUtils.applyTextStyles(getContext().getAssets(), listPriceLineTwoView, layoutModel.getListPriceOnSalesPriceText());
          }else{
            listPriceView.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceOnSalesPriceColor());
            listPriceLineTwoView.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceOnSalesPriceColor());
          }
        }

        // The second-line text is set in both cases; its visibility was already decided above.
        listPriceLineTwoView.setText(layoutModel.getListPriceTextPrefix()+product.getFormatted(product.getPriceDouble(), layoutModel.getPriceDecimalMode()));
      }

      // Banner text or image taken from the product's attributes
      if (layoutModel.isBannerEnabled() != null && layoutModel.isBannerEnabled()) {

        // Field name holding the banner text/image
        String fieldName = "";
        // Text banners and image banners read their product attribute name from different config
        // fields. An empty name hides both banner views.
        if (layoutModel.getBannerType() == BannerType.TEXT) {
          fieldName = layoutModel.getBannerFieldName();
        } else if (layoutModel.getBannerType() == BannerType.IMAGE) {
          fieldName = layoutModel.getBannerImageFieldName();
        }

        // Fetch banner text/image, hide banner if text/image not found
        if (TextUtils.isEmpty(fieldName)) {
          bannerTextView.setVisibility(GONE);
          bannerImageView.setVisibility(GONE);
        } else {

          String fieldVal = product.getAttrValue(fieldName);

          if (fieldVal != null && !fieldVal.isEmpty()) {
            if (layoutModel.getBannerType() == BannerType.TEXT) {
              bannerTextView.setVisibility(VISIBLE);
              bannerTextView.setText(fieldVal);

            } else if (layoutModel.getBannerType() == BannerType.IMAGE) {
              bannerImageView.setVisibility(VISIBLE);
              // The attribute value is used as the image URL, and the height comes from the banner
              // size chosen in applyTemplate.
              bannerImageView.setImageUrl(fieldVal, ApiClient.getImageLoader());

              LinearLayout.LayoutParams params2 = ((LinearLayout.LayoutParams) bannerImageView.getLayoutParams());
              params2.height = bannerImageHeight;
              bannerImageView.setLayoutParams(params2);
            }

          } else {
            bannerTextView.setVisibility(GONE);
            bannerImageView.setVisibility(GONE);
          }
        }
      }

      if(swatchHolderView != null) {
        // Making the holder clickable lets it take taps that would otherwise reach the cell behind
        // it.
        swatchHolderView.setClickable(true);
        swatchHolderView.setOnClickListener(new OnClickListener() {

          @Override public void onClick(View v) {
            //Do nothing, just consume the click so that the gridImage selection doesn't trigger
          }
        });
      }

      if(swatchList != null) {
        // Clears swatches from an earlier bind before adding this product's swatches.
        swatchList.removeAllViews();

        List<String> variantSwatches = product.getVariantSwatches();
        final int swatchListSize = variantSwatches.size();
        if (swatchListSize > 0) {
          if(swatchList!= null) {
            swatchList.setVisibility(VISIBLE);

            // At most three swatches are drawn. For example, five swatches give three swatch views
            // plus one extra-swatches view added below.
            final int displaySwatchListSize = swatchListSize >= 3 ? 3 : swatchListSize;
            final List<String> variantImages = product.getVariantImages();

            for(int i = 0; i < displaySwatchListSize; i++) {
              View swatchView = createSwatchView(variantSwatches.get(i));
              // A swatch gets a click handler only when a variant image exists at its position.
              if(i < variantImages.size()) {
                final int position = i;
                swatchView.setOnClickListener(new OnClickListener() {
                  @Override public void onClick(View v) {
                    // Colour and variant id are stored only when their lists reach this position,
                    // so a shorter list skips that field without an error.
                    if(position < product.getEnhancedPLPVariantColors().size()) {
                      product.setSelectedPLPProductVariantColor(product.getEnhancedPLPVariantColors().get(position));
                    }
                    if(position < product.getEnhancedPLPVariantProductIDs().size()) {
                      product.setSelectedPLPProductVariantID(product.getEnhancedPLPVariantProductIDs().get(position));
                    }
                    String gifImage = variantImages.get(position);
                    // Here a GIF is detected by the .gif suffix. The new image replaces the cell
                    // image without changing which of the two views is visible.
                    if(gifImage.endsWith(".gif")){
                      Glide.with(getContext()).load(gifImage).asGif().into(gifView);
                    }else{
                      imageView.setImageUrl(gifImage, ApiClient.getImageLoader());
                    }
                    // Clears both the outer and inner swatch backgrounds, so either selection
                    // style is removed before marking the tapped swatch.
                    if(swatchList.getChildCount() > 0) {
                      for(int i = 0; i < swatchList.getChildCount(); i++) {
                        swatchList.getChildAt(i).setBackground(null);
                        swatchList.getChildAt(i).findViewById(R.id.swatch_image).setBackground(null);
                      }
                    }
                    setSelectedSwatch(v);
                  }
                });
                // On bind, the swatch whose variant image equals the product's main image URL
                // starts as selected.
                if (imageUrl != null && imageUrl.equals(variantImages.get(i))) {
                  setSelectedSwatch(swatchView);
                }
              }
              swatchList.addView(swatchView);
            }

            if(swatchListSize > 3) {
              // An empty URL makes createSwatchView show the extra-swatches label in place of an
              // image.
              View moreSwatchView = createSwatchView("");
              moreSwatchView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                  // Opens the product detail screen with this product's id and the source product
                  // stored by setSourceProduct.
                  Intent intent = ProductDetailActivity.createIntentWithSource(getContext(), product.getProductID(),sourceProduct);
                  getContext().startActivity(intent);
                }
              });
              swatchList.addView(moreSwatchView);
            }
          }
        } else {
          if(swatchList!= null) {
            swatchList.setVisibility(GONE);
          }
        }
      }

      if(layoutModel.hasLikeCount()){
        if(likeCountContainer != null){
          updateLikeCount(product);
        }
      }
      if (wishlistIcon != null) {
        // The heart is full when the products manager already holds this product id and variant
        // group, and outlined otherwise. Both are tinted with the wishlist heart colour.
        if (layoutModel.showWishList()){
          wishlistIcon.setVisibility(VISIBLE);
          // set wishlist icon as outlined or filled
          Drawable heart_outline =  getResources().getDrawable(R.drawable.ic_heart_outline);
          if (ProductsManager.getInstance().containsProduct(product.getProductID(), product.getVariantGroupId())) {
            heart_outline = getResources().getDrawable(R.drawable.ic_heart_full);
          }
          heart_outline.setColorFilter(getContext().getResources().getColor(R.color.wishlist_heart_color), PorterDuff.Mode.MULTIPLY);
          wishlistIcon.setImageDrawable(heart_outline);
        }else{
          wishlistIcon.setVisibility(GONE);
        }

      }


      // Runs after the image and wishlist steps, so a bundle always hides the wishlist icon and
      // replaces any image loaded above with the bundle image.
      if (product.isProductBundle()){
        if (wishlistIcon != null) {
          wishlistIcon.setVisibility(GONE);
        }
        imageView.setImageUrl(product.getProductBundleImage(), ApiClient.getImageLoader());
      }

      // The brand text is set only when the brand value is present; otherwise the view keeps its
      // earlier text.
      if (brandView != null && product.getBrand() != null && product.getBrand().isPresent()){
        brandView.setText(product.getBrand().get());
      }
    }
  }

  /**
   * Shows the higher of the product's like count (0 when null) and the count stored in the
   * products manager for the variant group, then stores that value back. For example, a product
   * count of 3 and a stored 5 show 5, and 5 is stored.
   */
  private void updateLikeCount(Product2 product) {
    int productLikeCount = product.getLikeCount() == null ? 0 : product.getLikeCount();
    Integer currentLikeCount = ProductsManager.getInstance().getLikeCount(product.getVariantGroupId());
    if(currentLikeCount!=null && currentLikeCount > productLikeCount) {
      productLikeCount = currentLikeCount;
    }

    // Store the highest known like count
    ProductsManager.getInstance().setLikeCount(product.getVariantGroupId(), productLikeCount);

    if(likeCountTextView != null && productLikeCount > 0) {// Don't show the count if 0
      likeCountTextView.setText(DimensionUtils.formatCompactCount(productLikeCount));
      likeCountContainer.setVisibility(VISIBLE);
    }else{
      likeCountContainer.setVisibility(GONE);
    }

    // The heart is full when the product is in the products manager and outlined otherwise; it is
    // set as the background, not the image.
    if(likeCountImageView != null) {
      Drawable heart_outline = getResources().getDrawable(R.drawable.ic_heart_outline);
      Drawable filledHeart = heart_outline;
      if (ProductsManager.getInstance().containsProduct(product.getProductID(), product.getVariantGroupId())) {
        filledHeart = getResources().getDrawable(R.drawable.ic_heart_full);
      }
      likeCountImageView.setBackground(filledHeart);

    }
  }

  /**
   * SQUARE, matched in any case, marks the inner image; any other type puts a circular highlight
   * on the whole swatch view.
   */
  private void setSelectedSwatch(View swatchView) {
    if("SQUARE".equalsIgnoreCase(layoutModel.getSwatchType())) {
      swatchView.findViewById(R.id.swatch_image).setBackground(getResources().getDrawable(R.drawable.color_swatch_selected));
    } else {
      swatchView.setBackground(getResources().getDrawable(R.drawable.circle_color_swatch_selected));
    }
  }

  /**
   * Inflates one swatch without attaching it; the caller adds it to the list. An empty URL shows
   * the extra-swatches label. Otherwise the swatch type chooses the square image view or the
   * circle image view.
   */
  private View createSwatchView(String imageUrl) {
    ViewGroup swatchView = (ViewGroup) inflate(getContext(), R.layout.plp_swatch, null);
    NetworkImageView swatchImageView = (NetworkImageView) swatchView.findViewById(R.id.swatch_image);
    CircleImageView swatchCircleImageView = (CircleImageView) swatchView.findViewById(R.id.swatch_circle_image);
    TextView swatchMoreTextview = (TextView) swatchView.findViewById(R.id.more_swatch_tv);
   
    if (imageUrl.isEmpty()) {
      swatchImageView.setVisibility(GONE);
      swatchCircleImageView.setVisibility(GONE);
      swatchMoreTextview.setVisibility(VISIBLE);
    } else {
      swatchMoreTextview.setVisibility(GONE);
      if (layoutModel.getSwatchType().equals("SQUARE")) {
        swatchCircleImageView.setVisibility(GONE);
        swatchImageView.setVisibility(VISIBLE);
        swatchImageView.setImageUrl(imageUrl, ApiClient.getImageLoader());
      } else {
        swatchCircleImageView.setVisibility(VISIBLE);
        swatchImageView.setVisibility(GONE);
        swatchCircleImageView.setImageUrl(imageUrl, ApiClient.getImageLoader());
      }
  
    }
    return swatchView;
  }

  /**
   * Tags the title and price views with their grid position. For example, position 4 gives
   * "PRODUCT_RESULT TITLE 4".
   */
  public void setTags(int position) {

    titleView.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT TITLE "+ position);
    listPriceView.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LIST_PRICE "+ position);
    salesPriceView.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT SALES_PRICE "+ position);

  }

  /**
   * Returns the still image view; the GIF view is not exposed.
   */
  public View getImageView(){
    return imageView;
  }

  /**
   * Stored without any effect until the extra-swatches view is tapped.
   */
  public void setSourceProduct(Product2 sourceProduct) {
    this.sourceProduct = sourceProduct;
  }
}
