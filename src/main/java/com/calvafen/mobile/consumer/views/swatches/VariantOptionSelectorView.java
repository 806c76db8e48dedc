/*
 * Displays the current variant choice in a tappable box and lets the shopper change it from a
 * list. refresh redraws the box from the fields: a progress bar while there are no options, then
 * either the selected prefix and value or the unselected text, each with its own background,
 * border and arrow tint. Tapping the box opens an AlertDialog fed by optionAdapter; choosing a row
 * stores that option's value, refreshes and then runs the selected runnable.
 */
package com.calvafen.mobile.consumer.views.swatches;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BorderModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;

import java.util.List;

/**
 * Selector that shows the variant options in a dialog.
 */
public class VariantOptionSelectorView extends AbstractVariantOptionSelectorView implements DialogInterface.OnClickListener, View.OnClickListener {

    private TextView valueText;
    private TextView prefixText;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private ViewGroup contentView;

    private String unselectedText = "";
    private String selectedPrefix = "";
    private List<VariantOption> options = Lists.newArrayList();
    private Optional<String> selectedOption = Optional.absent();
    private Optional<Runnable> selectedRunnable = Optional.absent();

    /**
     * Zero is a fully transparent ARGB colour, so no background fill shows until a colour is set.
     */
    private int selectedBackgroundColor = 0;
    private int unselectedBackgroundColor = 0;

    /**
     * Opaque grey used as a MULTIPLY tint on the arrow in both states until changed.
     */
    private int selectedArrowColor = 0xFF909090;
    private int unselectedArrowColor = 0xFF909090;

    private BorderModel selectedBorder = new BorderModel();
    private BorderModel unselectedBorder = new BorderModel();

    /**
     * Field initialisers run after the superclass constructor, so getContext() is already set;
     * options is declared above, so buildOptionLabels sees an empty list here.
     */
    ArrayAdapter<String> optionAdapter = new ArrayAdapter<String>(getContext(), R.layout.alert_dialog_list_item_variant_option, buildOptionLabels()) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alert_dialog_list_item_variant_option, null);
            }

            final TextView list_item_name = (TextView) convertView.findViewById(R.id.title_option);
            // Labels are rebuilt from options on every row, and position also indexes options
            // below, so the adapter's items must match the current options list.
            list_item_name.setText(buildOptionLabels().get(position));

            // unavailable options are struck through
            if (!options.get(position).isAvailable()) {
                list_item_name.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                // Paint flags are toggled in both branches because a recycled convertView may
                // carry the strike-through from an unavailable row.
                list_item_name.setPaintFlags(list_item_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                list_item_name.setPaintFlags(list_item_name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                list_item_name.setBackgroundColor(getResources().getColor(R.color.bright_foreground_material_dark));
            }
            return convertView;

        }

    };

    /**
     * Shown as the prefix while nothing is selected and used as the dialog title; refresh shows
     * the change at once.
     */
    public void setUnselectedText(String newText) {
        unselectedText = newText;
        refresh();
    }

    public void setSelectedPrefix(String newPrefix) {
        selectedPrefix = newPrefix;
        refresh();
    }

    public VariantOptionSelectorView(Context context) {
        super(context);
        init();
    }

    public VariantOptionSelectorView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_product_variant_option_selector_2, this);
        setOnClickListener(this);

        valueText = (TextView) findViewById(R.id.text);
        prefixText = (TextView) findViewById(R.id.prefix_text);
        arrowView = (ImageView) findViewById(R.id.arrow);
        progressBar = (ProgressBar) findViewById(R.id.option_selector_progress);
        contentView = (ViewGroup) findViewById(R.id.option_selector_content);

        refresh();
    }

    private void refresh() {
        if (options.isEmpty()) {
            // INVISIBLE rather than GONE keeps the content's space reserved while the spinner
            // shows.
            progressBar.setVisibility(VISIBLE);
            contentView.setVisibility(INVISIBLE);
        } else {
            progressBar.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
        }
        if (selectedOption.isPresent()) {
            showSelectedState();
        } else {
            showUnselectedState();
        }
        // A single option leaves nothing to pick, so the arrow is hidden and taps are ignored; any
        // other count, including zero, stays clickable.
        if (options.size() == 1) {
            arrowView.setVisibility(GONE);
            setClickable(false);
        } else {
            setClickable(true);
        }
    }

    private void showSelectedState() {
        prefixText.setText(selectedPrefix);
        // An empty prefix is hidden so it takes no space next to the value.
        if (selectedPrefix.isEmpty()) {
            prefixText.setVisibility(GONE);
        } else {
            prefixText.setVisibility(VISIBLE);
        }

        valueText.setText(selectedOption.get());
        valueText.setVisibility(VISIBLE);

        // Background and border come from the selected set of fields; showUnselectedState uses the
        // unselected set.
        ViewUtils.applyBorder(this, selectedBackgroundColor, selectedBorder);
        arrowView.setColorFilter(selectedArrowColor, PorterDuff.Mode.MULTIPLY);
    }

    private void showUnselectedState() {
        prefixText.setText(unselectedText);
        if (unselectedText.isEmpty()) {
            prefixText.setVisibility(GONE);
        } else {
            prefixText.setVisibility(VISIBLE);
        }

        valueText.setText("");
        valueText.setVisibility(GONE);

        ViewUtils.applyBorder(this, unselectedBackgroundColor, unselectedBorder);
        arrowView.setColorFilter(unselectedArrowColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void setVariantTitle(String title) {

        // NOTE: this view does not show a title
    }

    // not applicable
    @Override
    public void setMaxVariantTitleSize(int titleSize) {

    }

    @Override
    public void setVariantOptions(List<VariantOption> options) {
        // Unlike the other setters this does not call refresh, so the progress bar and
        // clickability update only on the next refresh, such as a selection or a style setter.
        this.options = options;
    }

    @Override
    public void setSelectedVariantOption(String value) {
        this.selectedOption = Optional.of(value);
        refresh();
    }

    @Override
    public void clearSelection() {
        selectedOption = Optional.absent();
        refresh();
    }

    public void setArrowDrawable(Drawable drawable) {
        arrowView.setImageDrawable(drawable);
    }

    public void setValueTextViewStyle(TextStylesModel style) {
        ViewUtils.applyTextStyles(getContext().getAssets(), valueText, style);
    }

    public void setPrefixTextViewStyle(TextStylesModel style) {
        ViewUtils.applyTextStyles(getContext().getAssets(), prefixText, style);
    }

    @Override
    public Optional<String> getSelectedVariantOption() {
        return selectedOption;
    }

    /**
     * Each style setter calls refresh so the change shows at once.
     */
    public void setSelectedBackgroundColor(int color) {
        this.selectedBackgroundColor = color;
        refresh();
    }

    public void setUnselectedBackgroundColor(int color) {
        this.unselectedBackgroundColor = color;
        refresh();
    }

    public void setSelectedArrowColor(int color) {
        this.selectedArrowColor = color;
        refresh();
    }

    public void setUnselectedArrowColor(int color) {
        this.unselectedArrowColor = color;
        refresh();
    }

    public void setSelectedBorder(BorderModel selectedBorder) {
        this.selectedBorder = selectedBorder;
        refresh();
    }

    public void setUnselectedBorder(BorderModel unselectedBorder) {
        this.unselectedBorder = unselectedBorder;
        refresh();
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The adapter is emptied and refilled from the current options on every tap so dialog rows
        // line up with the indexes used in the click handler.
        optionAdapter.clear();
        builder.setAdapter(optionAdapter, this);

        optionAdapter.addAll(buildOptionLabels());

        // The unselected text doubles as the dialog title.
        builder.setTitle(unselectedText);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's position, used directly as an index into options.
        setSelectedVariantOption(options.get(which).getValue());
        if (selectedRunnable.isPresent()) {
            selectedRunnable.get().run();
        }
    }

    @Override
    public void setOptionSelectedAction(String value, Runnable action) {
        // no-op method
    }

    /**
     * Values, not labels, are listed, one per option in the same order.
     */
    private List<String> buildOptionLabels() {
        List<String> labelsList = Lists.newArrayList();
        for (int i =0; i < options.size(); i++) {
            labelsList.add(options.get(i).getValue());
        }
        return labelsList;
    }

    @Override
    public void setSelectedRunnable(Runnable runnable) {
        // Guava's Optional.of rejects null, so a runnable must be supplied.
        this.selectedRunnable = Optional.of(runnable);
    }
}
