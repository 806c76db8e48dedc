/*
 * Renders one product card in a search-style list: image, title, list and sales prices, a variant
 * price range and promotion text. The search layout config is captured when the view is built and
 * drives the prefixes, the decimal mode and the text styles. setProduct fills the content, picks
 * between a price pair and a min–max range, and then applies styles in layers. Each later layer
 * overrides the earlier one: configured styles, then flat config colors when the search layout is
 * invalid, then sale-specific styling.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SearchLayoutModel;

import java.math.BigDecimal;

public class ProductSummaryListView extends CardView {

    private NetworkImageView productImage;
    private TextView titleView;
    private TextView listPriceView;
    private TextView salesPriceView;
    private TextView variantPriceView;
    private TextView promoView;
    /**
     * This is captured once in initViews, so config changes made after construction do not reach
     * existing views.
     */
    private SearchLayoutModel layoutModel;

    public ProductSummaryListView(Context context) {
        super(context);
        initViews();
    }

    public ProductSummaryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        layoutModel = MobileConfigManager.getInstance().getConfig().getSearchLayout();
        inflate(getContext(), R.layout.list_item_product_suggest, this);
        titleView = (TextView) findViewById(fm.feed.android.playersdk.R.id.title);
        listPriceView = (TextView) findViewById(R.id.list_price);
        salesPriceView = (TextView) findViewById(R.id.sales_price);
        variantPriceView = (TextView) findViewById(R.id.variant_price);
        promoView = (TextView) findViewById(R.id.promo_title);
        productImage = (NetworkImageView) findViewById(R.id.image);
    }

    public void setProduct(Product2 product) {
        // Don't display list price if it is the same as the sales price
        boolean shouldDisplayListPrice =
                product.getPriceDouble() != product.getCartPriceDouble();

        productImage.setImageUrl(product.getImageUrl(), ApiClient.getImageLoader());
        titleView.setText(product.getName());

        listPriceView.setText(layoutModel.getListPriceTextPrefix() +
                product.getFormatted(product.getPriceDouble(), layoutModel.getPriceDecimalMode()));
        listPriceView.setVisibility(shouldDisplayListPrice ? View.VISIBLE : View.GONE);


        // A range needs both bounds to be non-zero and different, and the layout must enable
        // ranges; e.g. 10 and 25 give the two formatted values joined by "-".
        if (BigDecimal.ZERO.compareTo(new BigDecimal(product.getMinVariantPrice())) != 0
                && BigDecimal.ZERO.compareTo(new BigDecimal(product.getMaxVariantPrice())) != 0
                && product.getMaxVariantPrice() != product.getMinVariantPrice()
                && layoutModel.getPriceRange()){

            variantPriceView.setText(
                    product.getFormatted(product.getMinVariantPrice(), layoutModel.getPriceDecimalMode())
                            + "-" +
                            product.getFormatted(product.getMaxVariantPrice(), layoutModel.getPriceDecimalMode()));
            variantPriceView.setVisibility(View.VISIBLE);
            // Showing a range hides both single prices and overrides the list-price visibility set
            // just above.
            listPriceView.setVisibility(View.GONE);
            salesPriceView.setVisibility(View.GONE);
        } else {
            variantPriceView.setVisibility(View.GONE);
            // List-price visibility is left as set from shouldDisplayListPrice.
            salesPriceView.setVisibility(View.VISIBLE);
        }

        // When more than one promo line is allowed, all promotions are joined by newlines;
        // otherwise only the single promotion title is shown.
        if (layoutModel.getPromoMaxLines() > 1){
            promoView.setText(TextUtils.join("\n", product.getPromotions()));
        } else {
            promoView.setText(product.getPromotionTitle());
        }

        ViewUtils.applyTextStyles(getContext().getAssets(), titleView, layoutModel.getTitleText());
        ViewUtils.applyTextStyles(getContext().getAssets(), promoView, layoutModel.getPromoText());
        ViewUtils.applyTextStyles(getContext().getAssets(), listPriceView, layoutModel.getListPriceText());
        ViewUtils.applyTextStyles(getContext().getAssets(), salesPriceView, layoutModel.getSalesPriceText());
        // The variant range uses the list-price style; no style of its own is applied.
        ViewUtils.applyTextStyles(getContext().getAssets(), variantPriceView, layoutModel.getListPriceText());

        promoView.setGravity(Gravity.START);
        // When the search layout is invalid, these flat colors replace the colors the styles above
        // just applied, because the later setTextColor call wins.
        boolean searchLayoutValid = MobileConfig.isSearchLayoutValid();
        if (!searchLayoutValid) {
            promoView.setTextColor(MobileConfigManager.getInstance().getConfig().getProductPromotionTextColor());
            listPriceView.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceTextColor());
            salesPriceView.setTextColor(MobileConfigManager.getInstance().getConfig().getSalesPriceTextColor());
        }

        // A zero cart price clears the sales text, so a reused view does not show a previous
        // product's sales price.
        if (product.getCartPriceDouble() != 0) {
            salesPriceView.setText(layoutModel.getSalesPriceTextPrefix()
                    + product.getFormatted(product.getCartPriceDouble(), layoutModel.getPriceDecimalMode()));
            // On a discount the list price is restyled: with the layout-specific style when the
            // search layout is valid, and with a config color otherwise.
            if (shouldDisplayListPrice) {
                if(searchLayoutValid) {
                    ViewUtils.applyTextStyles(getContext().getAssets(), listPriceView, layoutModel.getListPriceOnSalesPriceText());
                } else {
                    listPriceView.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceOnSalesPriceColor());
                }
            } else {
                // With no discount the sales price takes the list-price color, so a single price
                // looks the same as an undiscounted list price.
                salesPriceView.setTextColor(layoutModel.getListPriceText().getColor().toAndroidColor());
            }

        } else {
            salesPriceView.setText("");
        }

        if (product.isProductBundle()) {
            // For bundles this image replaces the one loaded at the start of setProduct.
            productImage.setImageUrl(product.getProductBundleImage(), ApiClient.getImageLoader());
        }
    }

    /**
     * Tags go under a dedicated tag id with the row index appended; e.g. index 3 gives
     * "PRODUCT_RESULT TITLE 3".
     */
    public void setTags(int index) {
        titleView.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT TITLE " + index);
        listPriceView.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LIST_PRICE " + index);
        salesPriceView.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT SALES_PRICE " + index);
    }


}
