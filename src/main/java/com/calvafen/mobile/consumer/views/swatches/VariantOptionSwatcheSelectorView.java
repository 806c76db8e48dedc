/*
 * Builds a grid of selectable swatches for one variant attribute and keeps the grid in step with
 * the current selection. Each setter that changes the options or the selection calls
 * refreshSwatches. That method discards every swatch view and rebuilds the grid from
 * variantOptions, selectedOption and the title text in keyTextView. When that title begins with
 * "Colo", each option becomes an image swatch whose shape comes from swatchModels; otherwise each
 * option becomes a text cell whose size, padding markers and colours depend on maxVariantTitleSize
 * and availability. A tap stores the option as selected, rebuilds the grid and then runs the
 * optional selection callback.
 */
package com.calvafen.mobile.consumer.views.swatches;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PDPSwatchTypeModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.util.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

public class VariantOptionSwatcheSelectorView extends AbstractVariantOptionSelectorView {

    // Transparent white, used to hide the "**" padding markers
    private static final int TRANSPARENT_WHITE = 0x00FFFFFF;

    private TextView keyTextView;
    private TextView valueTextView;
    private SwatchesGridView swatchesGrid;
    /**
     * Starts empty, so the refresh run from the constructors builds no swatches. setVariantOptions
     * replaces this list with the caller's list itself rather than a copy.
     */
    private List<VariantOption> variantOptions = new ArrayList<>();
    /**
     * Text cells switch from auto-sized padded labels to fixed-size formatted labels when this is
     * above 9. It is read only during a refresh, so a new value takes effect at the next rebuild.
     */
    private int maxVariantTitleSize;
    /**
     * Compared case-insensitively with each option value; absent means the value label is hidden
     * and no swatch is marked as selected.
     */
    private Optional<String> selectedOption = Optional.absent();
    /**
     * Read by getSwatchType every time a colour swatch is built, so it has to be set before
     * options arrive under a colour title.
     */
    private List<PDPSwatchTypeModel> swatchModels;

    private Optional<Runnable> selectedRunnable = Optional.absent();

    public VariantOptionSwatcheSelectorView(Context context) {
        super(context);
        initViews();
    }

    public VariantOptionSwatcheSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The inflated layout must supply the key, value and grid views. The first refresh has no
     * options, so it only sets the grid's visibility.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_pdp_variant_swatches_selector,this);
        keyTextView = (TextView) findViewById(R.id.tv_variant_key);
        valueTextView = (TextView)findViewById(R.id.tv_variant_value);
        swatchesGrid = (SwatchesGridView)findViewById(R.id.grid_swatches);
        refreshSwatches();
    }

    private void refreshSwatches(){
        swatchesGrid.removeAllViews();
        // With the config flag on, a lone option is still built and wired for taps, but the whole
        // grid is hidden.
        if(MobileConfigManager.getInstance().getConfig().isSingleValueVariantHidden() && variantOptions.size() == 1) {
            swatchesGrid.setVisibility(View.GONE);
        } else {
            swatchesGrid.setVisibility(View.VISIBLE);
        }
        // This is 0 for colour titles, since getMaxLengthOfOption stops on its first pass in that
        // case.
        int maxLengthOfOption = getMaxLengthOfOption();

        for (final VariantOption variantOption : variantOptions){
            View selector;
            String currentTitle = "";

            if(keyTextView.getText() != null) {
                currentTitle = keyTextView.getText().toString().trim();
            }

            // The "Colo" prefix test matches both "Color" and "Colour" titles and decides the
            // swatch kind. The same test is repeated below to pick the selected style.
            if(currentTitle.startsWith("Colo")) {
                selector = new SwatchColorView(getContext(), getSwatchType());
                ((SwatchColorView)selector).setImageUrl(variantOption.getLabel());
                ((SwatchColorView)selector).setAvailability(variantOption.isAvailable());
            } else {
                selector = new AppCompatTextView(getContext());
                // 3 dp on every side, converted to pixels for the current screen.
                final int PADDING = ViewUtils.dpToPx(3, getContext());
                selector.setPadding(PADDING, PADDING, PADDING, PADDING);
                // Long titles get fixed-size text chosen by screen density: 10, 12, 14 or 16 for
                // low through extra-high density, and 32 for any density the switch does not list.
                // Each value is passed through pxToSp.
                if(maxVariantTitleSize > 9) {
                    float displayMetricsValue = 32;
                    switch(getResources().getDisplayMetrics().densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        displayMetricsValue = 10;
                        break;
                    case DisplayMetrics.DENSITY_DEFAULT:
                        displayMetricsValue = 12;
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        displayMetricsValue = 14;
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        displayMetricsValue = 16;
                        break;
                    }
                    ((TextView) selector).setTextSize(pxToSp(getContext(), displayMetricsValue));
                    ((TextView) selector).setText(formatTitle(variantOption.getValue()));
                } else {
                    ((TextView) selector).setMaxLines(1);
                    // Short titles shrink or grow on one line between 8 and 16 sp in 1 sp steps,
                    // and are padded towards the longest option so the cells come out alike.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView)selector, 8, 16, 1, TypedValue.COMPLEX_UNIT_SP);
                    SpannableString paddedLabel = buildPaddedLabel(variantOption.getValue(), maxLengthOfOption);
                    ((TextView) selector).setText(paddedLabel);
                }
                ((TextView)selector).setGravity(Gravity.CENTER);
                // The configured font is applied only when TypefaceHelper can preload it;
                // otherwise the default typeface stays.
                if (TypefaceHelper.preload(getContext().getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont())) {
                    ((TextView) selector).setTypeface(TypefaceHelper.getTypeface(getContext().getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont()), 0);
                }

                // Unavailable options get the diagonal background and keep their default text
                // colour at this point. Available ones are drawn in dark gray on the square
                // background.
                if(!variantOption.isAvailable()) {
                    selector.setBackgroundDrawable(getResources().getDrawable(R.drawable.diagonal));
                } else {
                    applyAvailabilityStyle((TextView) selector, variantOption.isAvailable());
                    selector.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_background));
                }
            }

            // The tap goes through setSelectedVariantOption, which rebuilds every swatch, before
            // the callback runs, so the callback sees the new selection.
            selector.setOnClickListener(clickedView -> {
                VariantOptionSwatcheSelectorView.this.setSelectedVariantOption(variantOption.getValue());
                if (selectedRunnable.isPresent()) {
                    selectedRunnable.get().run();
                }
            });
            swatchesGrid.addView(selector);

            // With a selection, the value label shows it on every pass of the loop, and only the
            // option that matches the selection is restyled as selected.
            if(selectedOption.isPresent()){
                showSelectedOption(selector);
                //Set the selected style for text
                if(variantOption.getValue().equalsIgnoreCase(selectedOption.get()) && currentTitle.startsWith("Colo") == false){
                    setTextStyleSelected((TextView) selector);
                }else if(variantOption.getValue().equalsIgnoreCase(selectedOption.get()) && currentTitle.startsWith("Colo")){
                    // Circle swatches mark selection on their inner frame; other shapes replace
                    // the whole swatch background.
                    if(getSwatchType().equals("circle")) {
                        FrameLayout colorHolder = (FrameLayout) selector.findViewById(R.id.color_swatch_frame);
                        colorHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_color_swatch_selected));
                    }
                    else {
                        selector.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_swatch_selected));
                    }
                }
            } else {
                // With no selection, the value label is cleared and hidden, text cells are
                // restyled by availability, and colour swatches get the square background.
                hideSelectedOption(selector);
                if(currentTitle.startsWith("Colo") == false) {
                    applyAvailabilityStyle((TextView) selector, variantOption.isAvailable());
                }
                else {
                    selector.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_background));
                }
            }
        }
    }

    /**
     * Pads the label at both ends towards maxLength and finishes each side with a "**" marker
     * drawn in transparent white, so short labels take up a width close to the longest option.
     * Returns null for null input. Example: "M" with maxLength 9 gives lengthWithPadding 3,
     * padding 6 and 3 per end, that is two spaces then "**" on each side: "**  M  **", nine
     * characters. When lengthWithPadding is at least maxLength, the text comes back unchanged with
     * no spans.
     */
    private SpannableString buildPaddedLabel(String input, int maxLength) {

        if (input == null) {
            return null;
        }

        int lengthWithPadding = input.length() + 2;
        StringBuilder paddedLabel = new StringBuilder(input);

        if(lengthWithPadding < maxLength) {
            int totalPaddingRequired = maxLength - lengthWithPadding;
            int paddingPerEnd = totalPaddingRequired / 2;

            // A total of 1 would give 0 per end. Forcing 1 still adds the markers, so "X" with
            // maxLength 4 becomes "**X**", one character longer than maxLength.
            if(paddingPerEnd == 0) {
                paddingPerEnd = 1;
            }

            // The last iteration on each side writes the marker, so the marker ends up at the
            // outer edge, beyond the spaces.
            for (int i = 0; i < paddingPerEnd; i++) {
                if(i < paddingPerEnd - 1) {
                    paddedLabel.append(" ");
                } else {
                    paddedLabel.append("**");
                }
            }
            for (int i = 0; i < paddingPerEnd; i++) {
                if(i < paddingPerEnd - 1) {
                    paddedLabel.insert(0, " ");
                } else {
                    paddedLabel.insert(0, "**");
                }
            }
        }

        SpannableString coloredLabel = new SpannableString(paddedLabel.toString());

        int size = coloredLabel.length();
        // Only padded text is longer than its input, so only then are the first and last two
        // characters, the markers, hidden.
        if(size > input.length()) {
            coloredLabel.setSpan(new ForegroundColorSpan(TRANSPARENT_WHITE), 0, 2, 33);
            coloredLabel.setSpan(new ForegroundColorSpan(TRANSPARENT_WHITE), size - 2, size, 33);
        }

        return coloredLabel;
    }

    /**
     * Returns the length of the longest option value, skipping null options. It returns 0 when the
     * title starts with "Colo", because the loop breaks on its first pass.
     */
    private int getMaxLengthOfOption() {
        int maxLengthOfOption = 0;

        for (final VariantOption variantOption : variantOptions){
            String currentTitle = "";

            if(keyTextView.getText() != null) {
                currentTitle = keyTextView.getText().toString().trim();
            }

            if(currentTitle.startsWith("Colo")) {
                break;
            }

            if(variantOption != null && variantOption.getValue().length() > maxLengthOfOption) {
                maxLengthOfOption = variantOption.getValue().length();
            }
        }

        return maxLengthOfOption;
    }

    /**
     * Defaults to "rectangle". Every model whose variant name is exactly "Color" overwrites the
     * value, so the last such model wins.
     */
    private String getSwatchType() {
        String swatchType = "rectangle";

        for (final PDPSwatchTypeModel model : swatchModels){
            swatchType = model.getVariantName().equals("Color") ? model.getSwatchType() : swatchType;
        }

        return swatchType;
    }

    /**
     * Shows the stored selection text; callers reach this only when selectedOption is present.
     */
    private void showSelectedOption(View optionView){
        valueTextView.setText(selectedOption.get());
        valueTextView.setVisibility(View.VISIBLE);
    }

    private void hideSelectedOption(View optionView){
        valueTextView.setText("");
        valueTextView.setVisibility(View.GONE);
    }

    /**
     * Selected text cells get a dark gray background and white text. For padded labels the colour
     * is set as spans so the "**" markers stay transparent; the span ends rely on buildPaddedLabel
     * placing the markers in the first and last two characters.
     */
    private void setTextStyleSelected(TextView selectedText){
        selectedText.setBackgroundColor(Color.DKGRAY);
        String text = selectedText.getText().toString();
        if(text.contains("**")) {

            int size = text.length();
            SpannableString coloredLabel = new SpannableString(text);
            coloredLabel.setSpan(new ForegroundColorSpan(TRANSPARENT_WHITE), 0, 2, 33);
            coloredLabel.setSpan(new ForegroundColorSpan(Color.WHITE), 2, size - 2, 33);
            coloredLabel.setSpan(new ForegroundColorSpan(TRANSPARENT_WHITE), size - 2, size, 33);

            selectedText.setText(coloredLabel);
        } else {
            selectedText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Draws an unselected text cell in dark gray on the square background, or on the diagonal
     * background when unavailable. The drawable set right after the white background colour
     * replaces that colour. Padded labels are recoloured with spans so their markers stay hidden.
     */
    private void applyAvailabilityStyle(TextView item, boolean isAvailable){
        item.setBackgroundColor(Color.WHITE);
        if(isAvailable) {
            item.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_background));
        } else {
            item.setBackgroundDrawable(getResources().getDrawable(R.drawable.diagonal));
        }

        String text = item.getText().toString();
        if(text.contains("**")) {

            int size = text.length();
            SpannableString coloredLabel = new SpannableString(text);
            coloredLabel.setSpan(new ForegroundColorSpan(TRANSPARENT_WHITE), 0, 2, 33);
            coloredLabel.setSpan(new ForegroundColorSpan(Color.DKGRAY), 2, size - 2, 33);
            coloredLabel.setSpan(new ForegroundColorSpan(TRANSPARENT_WHITE), size - 2, size, 33);

            item.setText(coloredLabel);
        } else {
            item.setTextColor(Color.DKGRAY);
        }
    }

    public void setSwatchModels(List<PDPSwatchTypeModel> swatchModels){
        this.swatchModels = swatchModels;
    }

    @Override
    public void setVariantTitle(String title) {
        keyTextView.setText(title);
    }

    @Override
    public void setMaxVariantTitleSize(int maxVariantTitleSize) {
        this.maxVariantTitleSize = maxVariantTitleSize;
    }

    @Override
    public void setVariantOptions(List<VariantOption> variantOptions) {
        // Keeps the caller's list itself and rebuilds the grid at once.
        this.variantOptions = variantOptions;
        refreshSwatches();
    }

    @Override
    public void setSelectedVariantOption(String newOption) {
        // Any value is accepted, even one that matches no option. In that case the value label
        // still shows it, but no swatch is highlighted.
        selectedOption = Optional.of(newOption);
        refreshSwatches();
    }

    @Override
    public void clearSelection(){
        selectedOption = Optional.absent();
        refreshSwatches();
    }
    /**
     * Applies the same style to both the key label and the value label.
     */
    public void setValueTextViewStyle(TextStylesModel style) {
        ViewUtils.applyTextStyles(getContext().getAssets(), valueTextView, style);
        ViewUtils.applyTextStyles(getContext().getAssets(), keyTextView, style);
    }

    @Override
    public Optional<String> getSelectedVariantOption() {
        return selectedOption;
    }

    @Override
    public void setSelectedRunnable(final Runnable selectedRunnable){
        // Replaces any earlier callback. Only swatch taps run it; a call to
        // setSelectedVariantOption does not.
        this.selectedRunnable = Optional.of(selectedRunnable);
    }

    @Override
    public void setOptionSelectedAction(final String text, final Runnable selectedRunnable) {
        // The extra link keeps its layout text when the given text is null or empty. It is shown,
        // underlined and wired to the callback only when a callback is given.
        TextView tvExtra = (TextView) findViewById(R.id.tv_extra);

        if(text != null && !text.isEmpty()) {
            tvExtra.setText(text);
        }

        if(selectedRunnable != null) {
            tvExtra.setOnClickListener(optionView -> selectedRunnable.run());
            tvExtra.setVisibility(View.VISIBLE);
            tvExtra.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            if (TypefaceHelper.preload(getContext().getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont())) {
                tvExtra.setTypeface(TypefaceHelper.getTypeface(getContext().getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont()), 0);
            }
        }
    }
}
