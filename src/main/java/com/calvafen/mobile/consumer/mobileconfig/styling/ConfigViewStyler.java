/*
 * Styles views from the mobile config's values. Both methods walk every child view returned by
 * ViewFinder. styleViews sends each text, button or page indicator view to a handler, and that
 * handler picks colors, and for some text styles fonts, from the view's style string. styleButtons
 * restyles only primary buttons, using the search button color. The config and asset manager are
 * fixed at construction, so the styling reflects the config passed in at that time.
 */
package com.calvafen.mobile.consumer.mobileconfig.styling;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.util.ViewFinder;
import com.calvafen.mobile.consumer.views.StyleableButtonView;
import com.calvafen.mobile.consumer.views.StyleableCirclePageIndicatorView;
import com.calvafen.mobile.consumer.views.StyleableTextView;

/**
 * Styles views by using mobile config's property values.
 */
public class ConfigViewStyler implements ViewStyler {
    private final MobileConfig config;
    private final AssetManager assets;

    /**
     * Constructor for the config view styler.
     * @param config mobile config
     * @param assets access to assets (e.g. fonts)
     */
    public ConfigViewStyler(MobileConfig config, AssetManager assets) {
        this.config = config;
        this.assets = assets;
    }

    /**
     * Styles text, button and page indicator views by their CalvaFen style (colors and fonts).
     * @param view view group whose child views are styled
     */
    @Override
    public void styleViews(ViewGroup view) {
        // Each child matches at most one view type; continue skips the remaining checks once a
        // handler has run.
        for (final View child : ViewFinder.findChildViews(view)) {
            if (child instanceof StyleableTextView) {
                applyTextStyle((StyleableTextView) child);
                continue;
            }

            if (child instanceof StyleableButtonView) {
                applyButtonStyle((StyleableButtonView) child);
                continue;
            }

            if (child instanceof StyleableCirclePageIndicatorView) {
                applyPagerStyle((StyleableCirclePageIndicatorView) child);
            }
        }
    }

    @Override
    public void styleButtons(ViewGroup view) {
        for (final View child : ViewFinder.findChildViews(view)) {
            if (child instanceof StyleableButtonView) {
                applyPrimaryButtonStyle((StyleableButtonView) child);
            }
        }
    }

    private void applyPrimaryButtonStyle(StyleableButtonView child) {
        String psStyle = child.getCalvaFenStyleString();

        // Only views with the PrimaryButton style are restyled, and only when a search button
        // color is set; other buttons keep their current colors.
        if (config.getSearchButtonColor() != null) {
            if(psStyle.equals("PrimaryButton")) {
                // The background comes from the search button color, but the text uses the primary
                // button text color.
                int bgColor = config.getSearchButtonColor().toAndroidColor();
                int textColor = config.getPrimaryButtonTextColor();
                child.setBackgroundColor(bgColor);
                child.setTextColor(textColor);
            }
        }
    }

    private void applyTextStyle(final StyleableTextView child) {
        String psStyle = child.getCalvaFenStyleString();
        // A style that matches no case leaves the view unchanged; unlike the button and pager
        // handlers, there is no fallback color.
        switch (psStyle) {
            case "SalesPrice":
                child.setTextColor(config.getSalesPriceTextColor());
                break;

            case "ListPrice":
                child.setTextColor(config.getListPriceTextColor());
                break;

            case "ProductPromotionText":
                child.setTextColor(config.getProductPromotionTextColor());
                break;

            case "LayoutCellHeaderText":
                child.setTextColor(config.getLayoutCellHeaderTextColor());
                // The color is always applied, but the typeface changes only when the font asset
                // preloads; otherwise the view keeps its current font.
                if (TypefaceHelper.preload(assets, config.getAndroidLayoutCellHeaderTextFont())) {
                    child.setTypeface(
                            TypefaceHelper.getTypeface(assets, config.getAndroidLayoutCellHeaderTextFont()), Typeface.NORMAL);
                }
                break;

            case "LayoutCellDisplayText":
                child.setTextColor(config.getLayoutCellDisplayTextColor());
                if (TypefaceHelper.preload(assets, config.getAndroidLayoutCellDisplayTextFont())) {
                    child.setTypeface(
                            TypefaceHelper.getTypeface(assets, config.getAndroidLayoutCellDisplayTextFont()), Typeface.NORMAL);
                }
                break;
        }
    }

    private void applyButtonStyle(final StyleableButtonView child) {
        // Any button whose style matches none of the three names ends up with a light gray
        // background and light gray text.
        int bgColor = Color.LTGRAY; // default if no match.
        int textColor = Color.LTGRAY; // default if no match.
        String psStyle = child.getCalvaFenStyleString();

        if (psStyle.equals("PrimaryButton")) {
            bgColor = config.getPrimaryButtonColor();
            textColor = config.getPrimaryButtonTextColor();
        }
        else if (psStyle.equals("SecondaryButton")) {
            bgColor = config.getSecondaryButtonColor();
            textColor = config.getSecondaryButtonTextColor();
        } else if (psStyle.equalsIgnoreCase("CheckoutButton")) {
            bgColor = config.getTransactionButtonColor();
            textColor = config.getTransactionButtonTextColor();
        }

        child.setBackgroundColor(bgColor);
        child.setTextColor(textColor);
    }

    private void applyPagerStyle(StyleableCirclePageIndicatorView pageIndicator) {
        // Any indicator that is not PrimaryPager gets a light gray fill.
        int fillColor = Color.LTGRAY; // default if no match.
        String psStyle = pageIndicator.getCalvaFenStyleString();

        if (psStyle.equals("PrimaryPager")) {
            fillColor = config.getPageIndicatorColor();
        }

        pageIndicator.setFillColor(fillColor);
    }
}
