/*
 * Shows a product summary: image, title, a size and color line, price, optional promotion, a
 * quantity label and a buy button. The quantity label starts hidden and appears only for positive
 * quantities. setProduct fills the content, using the cart price unless it is zero and building
 * the variant line from the product's JSON.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ProductSummaryView extends FrameLayout {

    private NetworkImageView productImage;
    private TextView titleView;
    private TextView variantInfoView;
    private TextView priceView;
    private TextView quantityView;
    private TextView promoView;
    private TextView buyButton;

    public ProductSummaryView(Context context) {
        super(context);
        initViews();
    }

    public ProductSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_product_summary, this);
        productImage = (NetworkImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(fm.feed.android.playersdk.R.id.title);
        variantInfoView = (TextView) findViewById(R.id.variant_info);
        priceView = (TextView) findViewById(R.id.price);
        promoView = (TextView) findViewById(R.id.promo_title);
        quantityView = (TextView) findViewById(R.id.quantity);
        buyButton = (TextView) findViewById(R.id.btn_buy);

        // A quantity of 0 hides the label until a positive quantity is set.
        setQuantity(0);
    }

    public void setQuantity(int quantity) {
        // The text is formatted even when the label is about to be hidden, so it is ready if a
        // later call shows it.
        quantityView.setText(getResources().getString(R.string.view_product_quantity_label, quantity));
        quantityView.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
    }

    public void setProduct(Product2 product) {
        productImage.setImageUrl(product.getImageUrl(), ApiClient.getImageLoader());
        titleView.setText(product.getName());

        String variantInfoStr = buildVariantText(product);
        if (variantInfoStr.isEmpty()) {
            // INVISIBLE keeps the line's space so the rows below do not move.
            variantInfoView.setVisibility(View.INVISIBLE);
        } else {
            variantInfoView.setText(variantInfoStr);
        }

        BigDecimal cartPriceBD = new BigDecimal(product.getCartPriceDouble());
        // A cart price of zero falls back to the base formatted price; any other cart price is
        // shown formatted instead.
        if (BigDecimal.ZERO.compareTo(cartPriceBD) == 0) {
            priceView.setText(product.getFormattedPrice());
        } else {
            priceView.setText(product.getFormattedCartPrice());
        }

        if (product.getCurrentPromotionText().isPresent()) {
            promoView.setVisibility(View.VISIBLE);
            promoView.setText(product.getCurrentPromotionText().get());
        } else {
            promoView.setVisibility(View.GONE);
        }
    }

    public void hideBuyButton(boolean hide) {
        // Passing false leaves the button's current visibility as it is; this method never shows
        // it again.
        if (hide) {
            buyButton.setVisibility(GONE);
        }
    }

    public void setTitleTextAppearance(int styleId) {
        titleView.setTextAppearance(getContext(), styleId);
    }

    private String buildVariantText(Product2 product) {
        // This builds "size label  -  color label", with the separator only when both keys are
        // present. A null JSON object or neither key gives "", and a single key gives its label
        // alone.
        String variantString = "";
        JSONObject variantJson = product.getJson();

        if (variantJson != null) {
            if (variantJson.has("Size")) {
                variantString = getResources().getString(R.string.view_product_size_label, variantJson.optString("Size"));
            }

            if (variantJson.has("Size") && variantJson.has("Color")) {
                variantString += "  -  ";
            }

            if (variantJson.has("Color")) {
                variantString += getResources().getString(R.string.view_product_color_label, variantJson.optString("Color"));
            }
        }

        return variantString;
    }
}
