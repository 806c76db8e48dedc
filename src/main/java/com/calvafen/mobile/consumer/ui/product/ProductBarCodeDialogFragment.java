/*
 * Shows a dialog with a product's name, colour, size and item ID, plus a barcode image rendered
 * from a configured product identifier. newInstance copies the needed values from the product and
 * PDP layout into the arguments. onCreateDialog inflates the view, applies the configured font and
 * fills the text views from those arguments. When both barcode type and key are non-empty, it
 * renders the bitmap on an IO thread and shows it on the main thread. The subscription is held in
 * compositeDisposable, which onPause clears, and the close icon dismisses the dialog.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PdpLayoutModel;
import com.calvafen.mobile.consumer.util.TypefaceHelper;

import io.reactivex.Observable;

public class ProductBarCodeDialogFragment extends DialogFragment {

    /**
     * Loaded in onCreateDialog just before applyTypefaces uses it.
     */
    private Typeface typeface;
    @BindView(R.id.name) TextView productName;
    @BindView(R.id.product_barcode_title) TextView productBarcodeTitle;
    @BindView(R.id.color) TextView productColor;
    @BindView(R.id.size) TextView productSize;
    @BindView(R.id.item_id) TextView productItemId;
    @BindView(R.id.barcode_key) TextView productbarCodeKey;
    @BindView(R.id.product_barcode_image) ImageView productBarcodeImage;
    @BindView(R.id.close) ImageView closeImage;
    @BindView(R.id.generate_bar_code)
    TextView generateBarcode;
    /**
     * These are read from the arguments and stay null when there are none, which also skips
     * barcode rendering.
     */
    private String barCodeKey;
    private String barCodeType;
    private String barCodeTitle;
    /**
     * Holds the barcode subscription so onPause can dispose it while a render may still be
     * running.
     */
    private final io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The view is inflated with a null parent because the AlertDialog built below attaches it.
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.view_product_barcode, null);
        // Binding must come before applyTypefaces and the text calls, which use the bound fields.
        ButterKnife.bind(this, dialogView);

        typeface = TypefaceHelper.getTypeface(getActivity().getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont());

        applyTypefaces();


        if (getArguments() != null) {
            barCodeType = getArguments().getString("BAR_CODE_TYPE", "");
            barCodeKey = getArguments().getString("BAR_CODE_KEY", "");
            barCodeTitle = getArguments().getString("BAR_CODE_TITLE", "");
            productName.setText(getArguments().getString("PRODUCT_NAME", ""));
            productColor.setText(String.format("%s : %s", getString(R.string.pdp_color), getArguments().getString("PRODUCT_COLOR", "")));
            // Colour uses setText, while size and item ID use append, so those two keep any text
            // the layout already gives them.
            productSize.append(String.format("%s : %s", getString(R.string.pdp_size), getArguments().getString("PRODUCT_SIZE", "")));
            productItemId.append(String.format("%s %s", getArguments().getString("PRODUCT_ITEM_ID_LABEL"), getArguments().getString("PRODUCT_ITEM_ID_PROPERTY", "")));
            // The title and key are joined by a space; for example, title Code and key 123 show as
            // Code 123.
            productbarCodeKey.setText(String.format("%s %s", barCodeTitle, barCodeKey));
        }

        // Rendering starts only when both type and key are non-empty; otherwise the image and
        // prompt stay as laid out.
        if (!TextUtils.isEmpty(barCodeType) && !TextUtils.isEmpty(barCodeKey)) {

           // defer delays the createBarcode call until subscription, so with subscribeOn(io) the
           // bitmap is built off the main thread; observeOn then delivers it to the main thread
           // for the view updates.
           this.compositeDisposable.add(Observable.defer(() -> CalvaFenApplication.createBarcode(barCodeType, barCodeKey))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(bitmap -> {
                                // A null bitmap hides the image and leaves the generate prompt; a
                                // real bitmap hides the prompt instead. An error hides the image,
                                // the same as a null.
                                if (bitmap == null) {
                                    productBarcodeImage.setVisibility(View.GONE);
                                } else {
                                    generateBarcode.setVisibility(View.GONE);
                                    productBarcodeImage.setImageBitmap(bitmap);
                                }
                            },
                            (Throwable throwable) -> productBarcodeImage.setVisibility(View.GONE)
                    ));

        }

        closeImage.setOnClickListener(v -> {
            dismiss();
        });

        // The dialog from super.onCreateDialog is not used; this AlertDialog wraps the bound view.
        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing disposes any render still running, so its callback does not reach the views
        // after a pause.
        this.compositeDisposable.clear();
    }

    public static ProductBarCodeDialogFragment newInstance(Product2 product, PdpLayoutModel pdpLayoutModel) {

        final Bundle bundle = new Bundle();
        // The barcode key is the GTIN or MPN, as the layout names; any other field leaves
        // BAR_CODE_KEY unset, which reads back as empty and skips rendering.
        if ("GTIN".equals(pdpLayoutModel.getBarcodeGenerationField())) {
            bundle.putString("BAR_CODE_KEY", product.getGtin());
        } else if ("MPN".equals(pdpLayoutModel.getBarcodeGenerationField())) {
            bundle.putString("BAR_CODE_KEY", product.getMpn());
        }

        bundle.putString("BAR_CODE_TITLE", pdpLayoutModel.getBarcodeTitle());
        bundle.putString("BAR_CODE_TYPE", pdpLayoutModel.getBarcodeType());
        bundle.putString("PRODUCT_ITEM_ID_PROPERTY", product.getAttrValue(pdpLayoutModel.getPdpItemIdProperty()));
        bundle.putString("PRODUCT_ITEM_ID_LABEL", pdpLayoutModel.getPdpItemIdLabel());
        bundle.putString("PRODUCT_NAME", product.getName());
        bundle.putString("PRODUCT_SIZE", product.getSize());
        bundle.putString("PRODUCT_COLOR", product.getColor());
        bundle.putString("PRODUCT_STYLE_NO", product.getProductID());

        final ProductBarCodeDialogFragment fragment = new ProductBarCodeDialogFragment();
        fragment.setArguments(bundle);


        return fragment;

    }

    /**
     * The title and name are bold italic and the other details normal weight, all in the
     * configured typeface.
     */
    private void applyTypefaces(){
        productBarcodeTitle.setTypeface(typeface, Typeface.BOLD_ITALIC);
        productName.setTypeface(typeface, Typeface.BOLD_ITALIC);
        productColor.setTypeface(typeface, Typeface.NORMAL);
        productSize.setTypeface(typeface, Typeface.NORMAL);
        productItemId.setTypeface(typeface, Typeface.NORMAL);
        productbarCodeKey.setTypeface(typeface, Typeface.NORMAL);
    }
}
