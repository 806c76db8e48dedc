/*
 * Shows a variant's options as a scrollable strip of swatches under a title, drawing colour
 * options as image swatches and other options as text. Every change to the options or the
 * selection calls renderOptions, which clears the strip and rebuilds one view per option, styled
 * for availability and selection. The title text decides the mode, so it and the maximum title
 * size must be set before setVariantOptions, since neither setter re-renders. A tap selects the
 * option, which rebuilds the strip, and then runs the runnable given to setSelectedRunnable.
 */
package com.calvafen.mobile.consumer.views.swatches;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.util.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

public class SwatchesScrollableSelectorView extends AbstractVariantOptionSelectorView {
    private SwatchesScrollableView swatchesView;
    private TextView variantKeyText;
    private List<VariantOption> options = new ArrayList<>();
    private Optional<String> selectedOption = Optional.absent();
    private Optional<Runnable> selectedRunnable = Optional.absent();
    /**
     * Length passed in through setMaxVariantTitleSize; above 9, text options get a density-based
     * font size and two-word wrapping.
     */
    private int maxTitleSize;

    public SwatchesScrollableSelectorView(final Context context) {
        super(context);
        init();
    }

    public SwatchesScrollableSelectorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_pdp_scrollable_swatches_selector, this);
        variantKeyText = (TextView) findViewById(R.id.tv_variant_key);
        swatchesView = (SwatchesScrollableView) findViewById(R.id.grid_swatches);
        renderOptions();
    }

    private void renderOptions() {
        // Returns before clearing, so an empty list leaves whatever swatches were drawn before.
        if (options.isEmpty()) {
            return;
        }
        swatchesView.removeAllViews();

        for (final VariantOption option : options) {
            View view;
            // A title starting with "Colo" switches to image swatches; for these the option's
            // label is used as the image URL.
            if (variantKeyText.getText() != null && variantKeyText.getText().toString().trim().startsWith("Colo")) {
                SwatchColorView colorSwatchView = new SwatchColorView(getContext(), "rectangle");
                colorSwatchView.setImageUrl(option.getLabel());
                colorSwatchView.setAvailability(option.isAvailable());
                view = colorSwatchView;
            } else {
                view = new TextView(getContext());
                // long titles get a density-dependent font size and are wrapped
                if (maxTitleSize > 9) {
                    float fontSize;
                    // Sizes are in pixels and go through pxToSp; for example HIGH density gives 18
                    // px, which at a scaledDensity of 1.5 is 12 sp. Densities not listed, such as
                    // XXHIGH, fall into the default of 32.
                    int dpi_density = getResources().getDisplayMetrics().densityDpi;
                    switch(dpi_density) {
                        case DisplayMetrics.DENSITY_MEDIUM:
                            fontSize = 16;
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            fontSize = 18;
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            fontSize = 22;
                            break;
                        case DisplayMetrics.DENSITY_LOW:

                            fontSize = 14;
                            break;
                        default:
                            fontSize = 32;
                            break;
                    }
                    ((TextView) view).setTextSize(pxToSp(getContext(), fontSize));
                    ((TextView) view).setText(formatTitle(option.getValue()));
                } else {
                    ((TextView) view).setText(option.getValue());
                }
                ((TextView) view).setGravity(Gravity.CENTER);
                ((TextView) view).setTextColor(Color.BLACK);
                // The configured font is applied only when preload reports it is available;
                // otherwise the TextView keeps its default typeface.
                boolean isAlreadyLoaded = TypefaceHelper.preload(getContext().getAssets(),
                        MobileConfigManager.getInstance().getConfig().getAndroidFont());
                if (isAlreadyLoaded) {
                    ((TextView) view).setTypeface(TypefaceHelper.getTypeface(getContext().getAssets(),
                            MobileConfigManager.getInstance().getConfig().getAndroidFont()), Typeface.NORMAL);
                }
                // Unavailable text options are faded to 20% opacity, available ones are fully
                // opaque.
                if (!option.isAvailable()) {
                    view.setAlpha(0.20f);
                } else {
                    applyAvailability((TextView) view, option.isAvailable());
                    view.setAlpha(1.0f);
                }
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting re-renders the whole strip, so the tapped view is replaced before
                    // the runnable runs.
                    setSelectedVariantOption(option.getValue());
                    if (selectedRunnable.isPresent()) {
                        selectedRunnable.get().run();
                    }
                }
            });
            swatchesView.addView(view);

            // With a selection, only the matching option gets extra styling, matched ignoring
            // case: text is faded to 70%, and a colour swatch gets the selected backgrounds on its
            // frame and on itself. Non-matching options keep the alpha set above.
            if (selectedOption.isPresent()) {
                if (option.getValue().equalsIgnoreCase(selectedOption.get()) && (!variantKeyText.getText().toString().trim().startsWith("Colo"))) {
                    setTextStyleSelected((TextView) view);
                } else if (option.getValue().equalsIgnoreCase(selectedOption.get()) && variantKeyText.getText().toString().trim().startsWith("Colo")) {
                    FrameLayout colorSelectedSwatchFrame = (FrameLayout) view.findViewById(R.id.color_swatch_frame);
                    colorSelectedSwatchFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_color_swatch_selected));
                    // applying different background for colored swatch because they have image as view rather then text
                    SwatchColorView colorSwatchView = (SwatchColorView) view;
                    colorSwatchView.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_swatch_selected));
                }
            } else {
                // Without a selection, text options get their availability alpha again and colour
                // swatches get the square background.
                if (!variantKeyText.getText().toString().trim().startsWith("Colo")) {
                    applyAvailability(((TextView) view), option.isAvailable());
                } else {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_background));
                }
            }
        }
    }

    private void setTextStyleSelected(TextView text) {
        text.setAlpha(0.7f);
    }

    private void applyAvailability(TextView text, boolean isAvailable) {
        text.setAlpha(isAvailable ? 1.0f : 0.20f);
    }

    @Override
    public void setVariantTitle(String title) {
        // Not re-rendered here, yet renderOptions reads this text to choose between colour and
        // text swatches.
        variantKeyText.setText(title);
    }

    @Override
    public void setMaxVariantTitleSize(int titleSize) {
        maxTitleSize = titleSize;
    }

    @Override
    public void setVariantOptions(List<VariantOption> options) {
        // The list is kept by reference and rendered at once.
        this.options = options;
        renderOptions();
    }

    @Override
    public void setSelectedVariantOption(String value) {
        selectedOption = Optional.of(value);
        renderOptions();
    }

    @Override
    public void clearSelection() {
        // Clearing re-renders so the selected styling is removed.
        selectedOption = Optional.absent();
        renderOptions();
    }

    @Override
    public Optional<String> getSelectedVariantOption() {
        return selectedOption;
    }

    @Override
    public void setOptionSelectedAction(String value, Runnable action) {

    }

    @Override
    public void setSelectedRunnable(Runnable runnable) {
        // Guava's Optional.of rejects null, so a runnable must be supplied.
        selectedRunnable = Optional.of(runnable);
    }
}
