/*
 * Shows an order's price breakdown: products, discounts, gift wrap, shipping, tax, gift card,
 * rewards and grand total. initView inflates the layout and binds its views, and callers then push
 * BigDecimal amounts through the setters. Each setter formats with the currency
 * CalvaFenApplication returns for a null JSON object. Discount, gift card and reward amounts go
 * through formatAmount so they read as deductions, and their sections, like gift wrap, are hidden
 * when the amount is null or zero. A discount section can also be shown for a coupon message
 * alone, with a warning icon that opens a dialog showing that message.
 */
package com.calvafen.mobile.consumer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

public class CheckoutTotalsView extends FrameLayout {

    /**
     * These fields are filled by ButterKnife.bind in initView and stay null until then. They are
     * not private so the binding class can assign them.
     */
    @BindView(R.id.products_total)
    TextView productsTotal;
    @BindView(R.id.discounts_total)
    TextView discountTotalView;
    @BindView(R.id.discounts_section)
    View discountTotalSectionView;
    @BindView(R.id.coupon_warning_image)
    ImageView couponWarningImage;
    @BindView(R.id.shipping_total)
    TextView shippingTotal;
    @BindView(R.id.tax_total)
    TextView taxTotal;
    @BindView(R.id.grand_total)
    TextView grandTotal;
    @BindView(R.id.gift_card_total)
    TextView giftTotal;
    @BindView(R.id.rewards_total)
    TextView rewardTotal;
    @BindView(R.id.gift_section)
    View giftTotalView;
    @BindView(R.id.gift_wrap_total_container)
    View giftWrapContainer;

    @BindView(R.id.rewards_section)
    View rewardView;
    @BindView(R.id.giftwrap_total)
    TextView giftWrapTextview;

    public CheckoutTotalsView(Context context) {
        super(context);
        initView();
    }

    public CheckoutTotalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflation must come first, because bind looks the views up among the children just added to
     * this view.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_checkout_totals, this);
        ButterKnife.bind(this);
    }

    public void setProductsTotal(BigDecimal value) {
        Currency currency = CalvaFenApplication.getInstance().getCurrency((JSONObject) null);
        this.productsTotal.setText(CurrencyFormatter.formatPrice(value, currency));
    }

    /**
     * This is the same as passing no coupon message, so the section shows only for a nonzero
     * amount.
     */
    public void setDiscountTotalView(BigDecimal value) {
        setDiscountTotalWithCoupon(value, null);
    }

    public void setDiscountTotalWithCoupon(BigDecimal value, String couponMessage) {
        boolean hasValidMessage = !TextUtils.isEmpty(couponMessage);
        // compareTo is used instead of equals so that zero at any scale counts: 0.00 matches ZERO
        // by compareTo but not by equals. The section is hidden only when the amount is null or
        // zero and there is no message.
        if ((value == null || value.compareTo(BigDecimal.ZERO) == 0) && !hasValidMessage) {
            this.discountTotalView.setVisibility(View.GONE);
            this.discountTotalSectionView.setVisibility(View.GONE);
        } else {
            this.discountTotalView.setVisibility(View.VISIBLE);
            this.discountTotalSectionView.setVisibility(View.VISIBLE);

            // If the section is shown only because of a coupon message, value may be null here,
            // in which case it is formatted as zero.
            this.discountTotalView.setText(formatAmount(value == null ? BigDecimal.ZERO : value));

            if (hasValidMessage) {
                this.couponWarningImage.setVisibility(View.VISIBLE);
                // The listener captures this call's message, and a later call replaces it, so the
                // dialog shows the most recent message.
                this.couponWarningImage.setOnClickListener(v -> showCouponError(couponMessage));
            } else {
                this.couponWarningImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike discounts, the gift wrap amount is formatted as given and not negated, so a positive
     * charge stays positive. The same zero test by compareTo applies.
     */
    public void setGiftWrapTotal(BigDecimal value) {
        if (value == null || (BigDecimal.ZERO.compareTo(value) == 0)) {
            giftWrapContainer.setVisibility(View.GONE);
        } else {
            giftWrapContainer.setVisibility(View.VISIBLE);
            Currency currency = CalvaFenApplication.getInstance().getCurrency((JSONObject) null);
            giftWrapTextview.setText(CurrencyFormatter.formatPrice(value, currency));
        }
    }

    public void setShippingTotal(BigDecimal value) {
        Currency currency = CalvaFenApplication.getInstance().getCurrency((JSONObject) null);
        this.shippingTotal.setText(CurrencyFormatter.formatPrice(value, currency));
    }

    public void setGiftTotal(BigDecimal value) {
        if (value == null || value.compareTo(BigDecimal.ZERO) == 0) {
            this.giftTotalView.setVisibility(View.GONE);
        } else {
            this.giftTotal.setText(formatAmount(value));
            this.giftTotal.setVisibility(View.VISIBLE);
            this.giftTotalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the amount text and its section. After this, setGiftTotal shows both again.
     */
    public void hideGiftTotal() {
        this.giftTotal.setVisibility(View.GONE);
        this.giftTotalView.setVisibility(View.GONE);
    }

    public void setRewardTotal(BigDecimal value) {
        Currency currency = CalvaFenApplication.getInstance().getCurrency((JSONObject) null);
        // Rewards hide only their section. The rewardTotal text view itself is never hidden here.
        if (value == null || value.compareTo(BigDecimal.ZERO) == 0) {
            this.rewardView.setVisibility(View.GONE);
        } else {
            this.rewardTotal.setText(formatAmount(value));
            this.rewardView.setVisibility(View.VISIBLE);
        }
    }

    public void setTaxTotal(BigDecimal value) {
        Currency currency = CalvaFenApplication.getInstance().getCurrency((JSONObject) null);
        this.taxTotal.setText(CurrencyFormatter.formatPrice(value, currency));
    }

    public void setGrandTotal(BigDecimal value) {
        Currency currency = CalvaFenApplication.getInstance().getCurrency((JSONObject) null);
        this.grandTotal.setText(CurrencyFormatter.formatPrice(value, currency));
    }

    /**
     * Only shipping, tax and grand total get the placeholder. The products total and the optional
     * sections keep whatever was last set.
     */
    public void showNoDataLabels() {
        final String noDataLabel = getContext().getString(R.string.view_checkout_totals_no_data_label);
        this.shippingTotal.setText(noDataLabel);
        this.taxTotal.setText(noDataLabel);
        this.grandTotal.setText(noDataLabel);
    }

    private String formatAmount(BigDecimal value) {
        Currency currency = CalvaFenApplication.getInstance().getCurrency((JSONObject) null);
        // Positive amounts are negated to read as deductions: 5.00 is formatted as -5.00. A value
        // of -5.00 or 0 is formatted as given, so an amount that is already negative never flips
        // to positive. doubleValue is used only for this sign test, and a null value would throw
        // here.
        if (value.doubleValue() > 0) {
            return CurrencyFormatter.formatPrice(value.negate(), currency);
        } else {
            return CurrencyFormatter.formatPrice(value, currency);
        }
    }

    private void showCouponError(String message) {
        // The dialog is built on this view's context, which must be an Activity context for
        // AlertDialog to show.
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.coupon_error_title))
                .setMessage(message)
                .setPositiveButton(R.string.ui_ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
