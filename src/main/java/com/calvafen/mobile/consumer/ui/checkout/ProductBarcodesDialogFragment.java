/*
 * Shows a dialog listing products, each with a barcode image. newInstance packs row strings and
 * two PdpLayoutModel settings into the arguments, and onCreateDialog unpacks them and sets up a
 * RecyclerView. Its BarcodeAdapter passes each row to BarcodeViewHolder.bind, which splits the
 * row, fills the text and images, and starts an asynchronous barcode render. Each render's
 * Disposable is tracked in a shared CompositeDisposable that onPause clears. Callers build rows
 * with buildBarcodeRow, which uses getBarcode for the barcode value.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PdpLayoutModel;
import com.calvafen.mobile.consumer.util.TypefaceHelper;

import io.reactivex.Observable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows one row per product with its barcode. Each entry of barcodeRows is a row string made by
 * buildBarcodeRow and split again in BarcodeViewHolder.bind, so both must keep the same field
 * order.
 */
public class ProductBarcodesDialogFragment extends DialogFragment {

    @BindView(R.id.product_barcodes_recyclerview)
    RecyclerView recyclerView;

    /**
     * Filled once from the arguments in onCreateDialog; the adapter reads it for both the row
     * count and each row's content.
     */
    private final ArrayList<String> barcodeRows = new ArrayList<>();
    /**
     * Collects every pending barcode render started by bind so onPause can cancel them together.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private String barcodeType;
    private String itemIdLabel;

    /**
     * Loaded from the configured font in onCreateDialog before the adapter is set, so it is
     * assigned by the time bind applies it.
     */
    private Typeface typeface;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.view_product_barcodes, null);
        // Must run before recyclerView is used below, because this call is what assigns that
        // field.
        ButterKnife.bind(this, rootView);

        typeface = TypefaceHelper.getTypeface(getActivity().getAssets(),
                MobileConfigManager.getInstance().getConfig().getAndroidFont());

        // Without arguments, barcodeType and itemIdLabel stay null and barcodeRows stays empty, so
        // the list shows no rows.
        if (getArguments() != null) {
            barcodeType = getArguments().getString("BAR_CODE_TYPE", "");
            itemIdLabel = getArguments().getString("EXTRA_ITEM_ID_LABEL", "");
            barcodeRows.addAll(getArguments().getStringArrayList("EXTRA_PRODUCTS"));
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setView(rootView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new BarcodeAdapter());

        // The divider is a transparent 20 dp square, so it draws nothing and only adds 20 dp of
        // space between rows.
        int decorHeight = ViewUtils.dpToPx(20, getContext());
        GradientDrawable decor = new GradientDrawable();
        decor.mutate();
        decor.setShape(GradientDrawable.RECTANGLE);
        decor.setColor(Color.TRANSPARENT);
        decor.setSize(decorHeight, decorHeight);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(decor);
        recyclerView.addItemDecoration(dividerItemDecoration);

        return dialogBuilder.create();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Have the dialog fill the full width of the screen.
        int dialogHeight = ViewUtils.dpToPx(500, getContext());
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        //noinspection ConstantConditions
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

        // Replaces the window background with the platform's light background color.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.background_light);
    }



    @Override
    public void onPause() {
        super.onPause();
        // clear disposes every pending render, so no barcode result is delivered while paused. A
        // row starts a new render only when bind runs for it again.
        disposables.clear();
    }

    @OnClick(R.id.close)
    public void onClickClose() {
        dismiss();
    }

    /// PUBLIC STATIC METHODS ///////////////////////////////////////////////////////////////////

    public static ProductBarcodesDialogFragment newInstance(ArrayList<String> barcodeRows, PdpLayoutModel config) {
        // Each entry in barcodeRows must be a row from buildBarcodeRow. Only the barcode type and
        // item id label are taken from config here.
        Bundle arguments = new Bundle();
        // These three keys must match the ones read in onCreateDialog, or the dialog opens with no
        // rows or empty labels.
        arguments.putStringArrayList("EXTRA_PRODUCTS", barcodeRows);
        arguments.putString("BAR_CODE_TYPE", config.getBarcodeType());
        arguments.putString("EXTRA_ITEM_ID_LABEL", config.getPdpItemIdLabel());

        ProductBarcodesDialogFragment fragment = new ProductBarcodesDialogFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Builds the seven fields bind expects: name, barcode, item id, image URL, barcode title,
     * color and size. A comma follows color but not size, which keeps the row at exactly seven
     * fields. Commas and backslashes inside a field are escaped with a backslash by escapeField.
     */
    public static String buildBarcodeRow(final Product2 product, PdpLayoutModel config, final Context context) {
        StringBuilder builder = new StringBuilder();
        // Whether this is the MPN or the GTIN depends on the config's barcode generation field.
        String barCode = getBarcode(product, config);
        builder.append(escapeField(product.getName())).append(",")
                .append(escapeField(barCode)).append(",")
                .append(escapeField(product.getAttrValue(config.getPdpItemIdProperty()))).append(",")
                .append(escapeField(product.getImageUrl())).append(",")
                .append(escapeField(config.getBarcodeTitle())).append(",");

        // Color and size each prefer the Color or Size entry of the product JSON, formatted
        // through a label string resource. They fall back to the product's own getter only when
        // that value is non-empty. When neither applies, the field stays empty.
        String color = null;
        String size = null;
        JSONObject attributes = product.getJson();
        if (attributes != null && attributes.has("Color")) {
            color = context.getString(R.string.view_product_color_label, attributes.optString("Color"));
        } else if (product.getColor() != null && !product.getColor().isEmpty()) {
            color = product.getColor();
        }
        if (color != null) {
            builder.append(escapeField(color));
        }
        // Because this comma is written even without a color, a product with neither color nor
        // size gives a row ending in "title,,", which splits into an empty sixth and seventh
        // field.
        builder.append(",");

        if (attributes != null && attributes.has("Size")) {
            size = context.getResources().getString(R.string.view_product_size_label, attributes.optString("Size"));
        } else if (product.getSize() != null && !product.getSize().isEmpty()) {
            size = product.getSize();
        }
        if (size != null) {
            builder.append(escapeField(size));
        }

        return builder.toString();
    }

    /**
     * Backslashes are doubled before commas are escaped. The other order would double the
     * backslash just added for each comma. Example: a\b,c becomes a\\b\,c.
     */
    private static String escapeField(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace(",", "\\,");
    }

    /**
     * Inverse of escapeField: a backslash makes the next character literal, and only an unescaped
     * comma ends a field. The final field is always added, so n unescaped commas give n+1 fields,
     * and a trailing comma gives an empty last field. Example: a\\b\,c,,x splits into a\b,c, an
     * empty field and x. A lone backslash at the very end is kept as an ordinary character.
     */
    private static String[] splitRow(String row) {
        ArrayList<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < row.length(); i++) {
            char c = row.charAt(i);
            if (c == '\\' && i + 1 < row.length()) {
                // Pre-incrementing i consumes the escaped character, so it is never examined again
                // as a separator.
                field.append(row.charAt(++i));
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    public static String getBarcode(Product2 product, PdpLayoutModel pdpLayoutModel) {
        // Only the value MPN, in any letter case, selects the MPN. Any other value, including
        // null, falls back to the GTIN.
        if ("MPN".equalsIgnoreCase(pdpLayoutModel.getBarcodeGenerationField())) {
            return product.getMpn();
        } else {
            return product.getGtin();
        }
    }

    /// NESTED CLASSES //////////////////////////////////////////////////////////////////////////

    private class BarcodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent for its layout params but not attached, because RecyclerView
            // attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product_barcode_item, parent, false);
            return new BarcodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BarcodeViewHolder)holder).bind(barcodeRows.get(position));
        }

        @Override
        public int getItemCount() {
            return barcodeRows.size();
        }
    }

    /**
     * An inner (non-static) class, so bind can read the fragment's typeface, itemIdLabel,
     * barcodeType and disposables.
     */
    class BarcodeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.product_name) TextView productNameTv;
        @BindView(R.id.generate_bar_code) TextView generateBarcode;
        @BindView(R.id.barcode_value) TextView barcodeValue;
        @BindView(R.id.style_id) TextView styleNumber;
        @BindView(R.id.product_barcode) ImageView barcodeImage;
        @BindView(R.id.product_image) ImageView productImage;
        @BindView(R.id.product_color) TextView productColorTV;
        @BindView(R.id.product_size) TextView productSizeTV;
        /**
         * The render started by the most recent bind, kept so a later bind of this recycled holder
         * can cancel it.
         */
        io.reactivex.disposables.Disposable barcodeDisposable;

        BarcodeViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        void bind(String row) {
            productNameTv.setTypeface(typeface, Typeface.NORMAL);
            barcodeValue.setTypeface(typeface, Typeface.NORMAL);
            styleNumber.setTypeface(typeface, Typeface.NORMAL);
            // Keep trailing empty fields so that missing color or size does not shorten the row
            String[] fields = splitRow(row);
            String productName = fields[0];
            String barcode = fields[1];
            String styleCode = fields[2];
            String imageUrl = fields[3];
            String barCodeTitle = fields[4];
            String color = fields[5];
            String size = fields[6];

            productNameTv.setText(productName);
            // Both lines prefix the value with a label and a space. The item id label comes from
            // the arguments, not from the row.
            barcodeValue.setText(String.format("%s %s", barCodeTitle, barcode));
            styleNumber.setText(String.format("%s %s", itemIdLabel, styleCode));

            if (TextUtils.isEmpty(imageUrl)) {
                productImage.setVisibility(View.GONE);
            } else {
                productImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(imageUrl).dontAnimate().into(productImage);
            }

            if (TextUtils.isEmpty(color)) {
                productColorTV.setVisibility(View.GONE);
            } else {
                productColorTV.setVisibility(View.VISIBLE);
                productColorTV.setText(color);
            }

            if (TextUtils.isEmpty(size)) {
                productSizeTV.setVisibility(View.GONE);
            } else {
                productSizeTV.setVisibility(View.VISIBLE);
                productSizeTV.setText(size);
            }

            // A recycled holder may still have a render running for its previous row. Cancelling
            // it stops that late result from overwriting this row's image.
            if (barcodeDisposable != null) {
                disposables.remove(barcodeDisposable);
                barcodeDisposable.dispose();
            }
            // Clears the previous bitmap and shows both views again, since the result handlers
            // below each hide one of them.
            barcodeImage.setImageDrawable(null);
            barcodeImage.setVisibility(View.VISIBLE);
            generateBarcode.setVisibility(View.VISIBLE);

            // Without a barcode type or value no render starts, so the image stays empty and the
            // generate label stays visible.
            if (!TextUtils.isEmpty(barcodeType) && !TextUtils.isEmpty(barcode)) {
                // defer postpones the createBarcode call until subscription, so with subscribeOn
                // it runs on the io scheduler. Results are handled on the main thread, where the
                // views may be changed.
                barcodeDisposable = Observable.defer(() -> CalvaFenApplication.createBarcode(barcodeType, barcode))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(generateMterixResponse -> {
                            // A bitmap hides the generate label and shows the image. A null result
                            // or an error hides the image instead and leaves the label showing.
                            if (generateMterixResponse == null) {
                                barcodeImage.setVisibility(View.GONE);
                            } else {
                                generateBarcode.setVisibility(View.GONE);
                                barcodeImage.setImageBitmap(generateMterixResponse);
                            }
                        }, (error) -> barcodeImage.setVisibility(View.GONE));
                // Registered so that the clear in onPause also cancels this render.
                disposables.add(barcodeDisposable);
            }
        }
    }
}
