/*
 * Runs a quantity stepper with add and subtract buttons and a count label. The current quantity
 * starts at 1 and is kept between 1 and the smaller of an optional per-product cap and the
 * app-wide configured maximum. Both buttons change the field and then go through setQuantity,
 * which notifies the hosting Context if it implements QuantityListener and rewrites the label. The
 * per-product cap is read again on each add click, so changing it never clamps a quantity already
 * chosen.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;

import java.util.Locale;

public class PdpQuantityView extends LinearLayout {

    private TextView addButton;
    private TextView subtractButton;
    private TextView countView;

    /**
     * Starts at 1, but the label text is only written by setQuantity, so the count view shows its
     * layout default until the first call.
     */
    private int quantity = 1;
    private String quantityLabelText;
    /**
     * Holds the listener. It stays null when the Context does not implement QuantityListener, and
     * quantity changes then go unreported.
     */
    private PdpQuantityView.QuantityListener quantityLabel;
    private Integer maxQuantity;

    public PdpQuantityView(Context context) {
        super(context);
        setupViews();
    }

    public PdpQuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        inflate(getContext(), R.layout.view_pdp_quantity, this);
        // This is the only place the listener is assigned, so it is always the Context itself and
        // never a separate object.
        if (getContext() instanceof PdpQuantityView.QuantityListener) {
            quantityLabel = (PdpQuantityView.QuantityListener) getContext();
        }
        addButton = (TextView) findViewById(R.id.btn_add);
        subtractButton = (TextView) findViewById(R.id.btn_subtract);
        countView = (TextView) findViewById(R.id.tv_count);

        quantityLabelText = getContext().getString(R.string.pdp_qty);

        addButton.setOnClickListener(view -> {
            if (quantity < getMaxQuantityAllowed()) {
                // Pre-increment updates the field before setQuantity, which assigns the same value
                // again and still fires the listener; e.g. quantity 3 with max 5 becomes 4.
                int newQuantity = ++quantity;
                setQuantity(newQuantity);
            }
        });

        subtractButton.setOnClickListener(view -> {
            // The floor of 1 matches setQuantity's own guard, so a click at 1 does nothing.
            if (quantity > 1) {
                int newQuantity = --quantity;
                setQuantity(newQuantity);
            }
        });

        TextStylesModel textStylesModel = new TextStylesModel();
        textStylesModel.setColor(new ColorModel(MobileConfigManager.getInstance().getConfig().getPrimaryButtonColor()));
        textStylesModel.setSize("small");
        textStylesModel.setAlignment("center");
        ViewUtils.applyTextStyles(getContext().getAssets(), addButton, textStylesModel);
        ViewUtils.applyTextStyles(getContext().getAssets(), subtractButton, textStylesModel);
        ViewUtils.applyTextStyles(getContext().getAssets(), countView, textStylesModel);
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Values below 1 are dropped silently with no listener call. There is no upper bound here, so
     * a direct caller can exceed getMaxQuantityAllowed. The listener runs before the field is
     * assigned, so for a direct call getQuantity still returns the old value inside the callback.
     */
    public void setQuantity(int quantity) {
        if (quantity >= 1) {
            if(quantityLabel != null) {
                quantityLabel.onQuantityChanged(quantity);
            }
            this.quantity = quantity;

            // Locale.ENGLISH keeps the digits ASCII whatever the device locale; e.g. quantity 3
            // gives the label text followed by " 3".
            countView.setText(String.format(Locale.ENGLISH, "%s %d", quantityLabelText, quantity));
        }
    }

    /**
     * Set the maximum quantity that can be chosen based on the current product
     */
    public void setProductMaxquantity(Integer productMaxQty) {
        // A null or non-positive value removes the cap, and getMaxQuantityAllowed then falls back
        // to the config maximum.
        this.maxQuantity = productMaxQty;
    }


    public int getMaxQuantityAllowed() {
        int maxAllowed = MobileConfigManager.getInstance().getConfig().getMaxProductCount();
        // For example, a product cap of 3 with a config max of 10 gives 3, and a product cap of 0
        // or null gives 10.
        return (maxQuantity != null && maxQuantity > 0) ? Math.min(maxQuantity, maxAllowed) : maxAllowed;
    }

    /**
     * Interface to signal quantity changed when using this view.
     */
    public interface QuantityListener {
        /**
         * Notify listener of quantity changes.
         * @param quantity New quantity
         */
        void onQuantityChanged(int quantity);
    }
}
