/*
 * Connects a ProductBarcodesDialogFragment.BarcodeViewHolder to the views of one barcode row. The
 * constructor finds each view by id inside source and writes it into the matching holder field,
 * and unbind clears those same fields. Every lookup is required and typed, so a row layout lacking
 * an id, or holding a view of another class, throws while the binding is built.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gpshopper.charlotterusse.R;

public class ProductBarcodesDialogFragment$BarcodeViewHolder_ViewBinding implements Unbinder {
    private ProductBarcodesDialogFragment.BarcodeViewHolder target;

    /**
     * source must be the inflated row view, since all eight ids are searched only within it.
     */
    public ProductBarcodesDialogFragment$BarcodeViewHolder_ViewBinding(ProductBarcodesDialogFragment.BarcodeViewHolder target, View source) {
        this.target = target;

        target.productNameTv = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productNameTv'", TextView.class);
        target.generateBarcode = Utils.findRequiredViewAsType(source, R.id.generate_bar_code, "field 'generateBarcode'", TextView.class);
        target.barcodeValue = Utils.findRequiredViewAsType(source, R.id.barcode_value, "field 'barcodeValue'", TextView.class);
        target.styleNumber = Utils.findRequiredViewAsType(source, R.id.style_id, "field 'styleNumber'", TextView.class);
        target.barcodeImage = Utils.findRequiredViewAsType(source, R.id.product_barcode, "field 'barcodeImage'", ImageView.class);
        target.productImage = Utils.findRequiredViewAsType(source, R.id.product_image, "field 'productImage'", ImageView.class);
        target.productColorTV = Utils.findRequiredViewAsType(source, R.id.product_color, "field 'productColorTV'", TextView.class);
        target.productSizeTV = Utils.findRequiredViewAsType(source, R.id.product_size, "field 'productSizeTV'", TextView.class);
    }

    @Override
    public void unbind() {
        ProductBarcodesDialogFragment.BarcodeViewHolder target = this.target;
        // unbind works once. The target reference is cleared before the fields, so a second call
        // throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the holder's view fields are null, so any later bind on the same holder would
        // fail on them.
        target.productNameTv = null;
        target.generateBarcode = null;
        target.barcodeValue = null;
        target.styleNumber = null;
        target.barcodeImage = null;
        target.productImage = null;
        target.productColorTV = null;
        target.productSizeTV = null;
    }
}
