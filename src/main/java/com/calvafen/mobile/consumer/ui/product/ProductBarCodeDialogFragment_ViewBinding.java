/*
 * Connects the barcode dialog's seven text views and two image views to the fragment's fields by
 * id, and unbind nulls them all. Each lookup throws if its view is missing or has the wrong type,
 * so the layout must contain every id. A second unbind throws because target is cleared on the
 * first call.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class ProductBarCodeDialogFragment_ViewBinding implements Unbinder {
    private ProductBarCodeDialogFragment target;

    /**
     * source is the view inflated in onCreateDialog and passed to ButterKnife.bind, so every id is
     * looked up in that dialog layout.
     */
    public ProductBarCodeDialogFragment_ViewBinding(ProductBarCodeDialogFragment target, View source) {
        this.target = target;

        target.productName = Utils.findRequiredViewAsType(source, R.id.name, "field 'productName'", TextView.class);
        target.productBarcodeTitle = Utils.findRequiredViewAsType(source, R.id.product_barcode_title, "field 'productBarcodeTitle'", TextView.class);
        target.productColor = Utils.findRequiredViewAsType(source, R.id.color, "field 'productColor'", TextView.class);
        target.productSize = Utils.findRequiredViewAsType(source, R.id.size, "field 'productSize'", TextView.class);
        target.productItemId = Utils.findRequiredViewAsType(source, R.id.item_id, "field 'productItemId'", TextView.class);
        target.productbarCodeKey = Utils.findRequiredViewAsType(source, R.id.barcode_key, "field 'productbarCodeKey'", TextView.class);
        target.productBarcodeImage = Utils.findRequiredViewAsType(source, R.id.product_barcode_image, "field 'productBarcodeImage'", ImageView.class);
        target.closeImage = Utils.findRequiredViewAsType(source, R.id.close, "field 'closeImage'", ImageView.class);
        // generateBarcode is the prompt that stays visible until a barcode bitmap replaces it.
        target.generateBarcode = Utils.findRequiredViewAsType(source, R.id.generate_bar_code, "field 'generateBarcode'", TextView.class);
    }

    @Override
    public void unbind() {
        ProductBarCodeDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the fields are cleared, so a repeated call fails at the check
        // above instead of running again.
        this.target = null;

        target.productName = null;
        target.productBarcodeTitle = null;
        target.productColor = null;
        target.productSize = null;
        target.productItemId = null;
        target.productbarCodeKey = null;
        target.productBarcodeImage = null;
        target.closeImage = null;
        target.generateBarcode = null;
    }
}
