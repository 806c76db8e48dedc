/*
 * Holds the search-results layout settings that Gson reads from JSON and turns their raw values
 * into typed choices for drawing result cells. Most string settings are kept as sent and only
 * resolved when their getter runs. A null or unrecognized name falls back to a fixed enum
 * constant, so a bad value never throws to the caller. Two getters combine per-layout flags with
 * the global mobile configuration, fetched from MobileConfigManager at call time, so their answers
 * follow any change in that configuration. Some fields have setters; the rest are filled only by
 * deserialization.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

public class SearchLayoutModel {
    /**
     * Kept as the raw string from JSON; getImageFitMode resolves it, so an unknown value here does
     * no harm until it is read.
     */
    @SerializedName("imageFitMode")
    private String imageFitMode;

    @SerializedName("templateId")
    private String templateId;

    /**
     * Primitive settings like this one stay 0 or false when the key is missing, because Gson
     * leaves absent fields at their Java defaults.
     */
    @SerializedName("titleTextLines")
    private int titleTextLines;

    @SerializedName("titleText")
    private LayoutTextModel titleText;

    @SerializedName("listPriceText")
    private LayoutTextModel listPriceText;

    @SerializedName("listPriceTextPrefix")
    private String listPriceTextPrefix;

    @SerializedName("priceTextAlignment")
    private String priceTextAlignment;

    @SerializedName("salesPriceText")
    private LayoutTextModel salesPriceText;

    @SerializedName("salesPriceTextPrefix")
    private String salesPriceTextPrefix;

    /**
     * The JSON key "listPriceOnSaleText" differs from the field name; renaming the field is
     * harmless, but changing the annotation stops existing responses from filling it.
     */
    @SerializedName("listPriceOnSaleText")
    private LayoutTextModel listPriceOnSalesPriceText;

    @SerializedName("promoText")
    private LayoutTextModel promoText;

    @SerializedName("imageAreaBackgroundColor")
    private ColorModel imageAreaBackgroundColor;

    @SerializedName("textAreaBackgroundColor")
    private ColorModel textAreaBackgroundColor;

    @SerializedName("screenTopBarColor")
    private ColorModel screenTopBarColor;

    @SerializedName("screenBackgroundColor")
    private ColorModel screenBackgroundColor;

    /**
     * Returned exactly as received, with no default when absent.
     */
    @SerializedName("searchIconUrl")
    private String searchIconUrl;

    @SerializedName("cellBorderColor")
    private ColorModel cellBorderColor;

    @SerializedName("cellBorderThickness")
    private String cellBorderThickness;

    @SerializedName("cellMargins")
    private String cellMargins;

    @SerializedName("cellBorderRoundness")
    private String cellBorderRoundness;

    @SerializedName("screenPadding")
    private String screenPadding;

    /**
     * Filled only from JSON and exposed through getPriceRange; false when the key is missing.
     */
    @SerializedName("priceRange")
    private boolean priceRange;

    @SerializedName("priceDecimalMode")
    private String priceDecimalMode;

    @SerializedName("bannerType")
    private String bannerType;

    @SerializedName("bannerText")
    private LayoutTextModel bannerText;

    /**
     * Boxed so a missing key stays null rather than false; isBannerEnabled hands that null
     * straight back, and unboxing it into a boolean throws NullPointerException.
     */
    @SerializedName("bannerEnabled")
    private Boolean bannerEnabled;

    @SerializedName("bannerBackgroundColor")
    private ColorModel bannerBackgroundColor;

    /**
     * Float settings such as padding and transparency read as 0 when absent, since no default is
     * applied in their getters.
     */
    @SerializedName("bannerPadding")
    private float bannerPadding;

    @SerializedName("bannerTransparency")
    private float bannerTransparency;

    @SerializedName("bannerFieldName")
    private String bannerFieldName;

    @SerializedName("bannerVAlign")
    private String bannerVAlign;

    @SerializedName("bannerHAlign")
    private String bannerHAlign;

    @SerializedName("bannerWidth")
    private String bannerWidth;

    @SerializedName("bannerSize")
    private String bannerSize;

    @SerializedName("bannerImageFieldName")
    private String bannerImageFieldName;

    @SerializedName("swatchType")
    private String swatchType;

    @SerializedName("truncatePromo")
    private boolean truncatePromo;

    /**
     * Filled from the JSON key "maxLines", not "promoMaxLines".
     */
    @SerializedName("maxLines")
    private int promoMaxLines;

    /**
     * Filled from the JSON key "maxPromotions"; the field keeps its own name as it stands.
     */
    @SerializedName("maxPromotions")
    private int macPromotions;

    @SerializedName("promoSeparator")
    private String promoSeparator;

    /**
     * From here on several booleans (hasBorderAroundPrice, twoLinePricing, hasLikeCount,
     * hideWishList) use JSON keys that differ from their field names, so the annotation, not the
     * field name, must match the server.
     */
    @SerializedName("borderAroundPrice")
    private boolean hasBorderAroundPrice;

    @SerializedName("swatchCount")
    private int swatchCount;

    @SerializedName("priceTextVisible")
    private boolean priceTextVisible;

    @SerializedName("promoTextVisible")
    private boolean promoTextVisible;

    @SerializedName("titleTextVisible")
    private boolean titleTextVisible;

    @SerializedName("twoLinesPrice")
    private boolean twoLinePricing;

    @SerializedName("showLikeCount")
    private boolean hasLikeCount;

    @SerializedName("hideWishlist")
    private boolean hideWishList;

    @SerializedName("brandText")
    private LayoutTextModel brandText;

    @SerializedName("showBrand")
    private boolean showBrand;

    /**
     * Null when absent; exposed only through getSearchButtonColor as an Optional.
     */
    @SerializedName("buttonColor")
    private ColorModel buttonColor;

    /**
     * True only when the global config has a wishlist tab and like counts enabled and this layout
     * asks for like counts; it is never true together with showWishList, which needs
     * config.hasLikeCount() to be false.
     */
    public boolean hasLikeCount() {
        final MobileConfig config = MobileConfigManager.getInstance().getConfig();
        return config.hasWishlistTab() && config.hasLikeCount() && hasLikeCount;
    }

    /**
     * Shows the wishlist only when the app config has a wishlist tab, has like counts turned off,
     * and this layout does not hide it; for example, tab present, like counts off and hideWishlist
     * false gives true.
     */
    public boolean showWishList() {
        final MobileConfig config = MobileConfigManager.getInstance().getConfig();
        return !config.hasLikeCount() && config.hasWishlistTab() && !hideWishList;
    }

    public String getBannerImageFieldName() {
        return bannerImageFieldName;
    }

    public boolean hasBorderAroundPrice() {
        return hasBorderAroundPrice;
    }

    public boolean isShowBrand() {
        return showBrand;
    }

    public LayoutTextModel getBrandText() {
        return brandText;
    }

    /**
     * Wraps the possibly absent button color in a Guava Optional so callers test for presence
     * instead of checking for null.
     */
    public Optional<ColorModel> getSearchButtonColor() {
        return Optional.fromNullable(buttonColor);
    }

    /**
     * Resolves the stored name with the enum's valueOf, which matches exact constant names only;
     * null and any unknown or differently cased name both yield NORMAL_PRICE_PROMO_NAME.
     */
    public TemplateId getTemplateId() {
        // Preset before the try so the default survives when valueOf throws.
        TemplateId templateIdValue = TemplateId.NORMAL_PRICE_PROMO_NAME;
        try {
            templateIdValue = templateId == null ? TemplateId.NORMAL_PRICE_PROMO_NAME : TemplateId.valueOf(templateId);
        } catch (IllegalArgumentException e) {
            // Do nothing. In case of an unknown template
            // we display a default layout.
        }
        return templateIdValue;
    }

    /**
     * Same fallback scheme as getTemplateId: null or an unknown name gives CENTER.
     */
    public Alignment getPriceTextAlignment() {
        Alignment alignment = Alignment.CENTER;
        try {
            alignment = priceTextAlignment == null ? Alignment.CENTER : Alignment.valueOf(priceTextAlignment);
        } catch (IllegalArgumentException e) {
            // Do nothing. In case of this problem default alignment
            // will be set which is CENTER horizontal alignment
        }
        return alignment;
    }

    public int getSwatchCount() {
        return swatchCount;
    }

    /**
     * Stores the raw name unchecked; a bad value only surfaces later as the CENTER fallback in
     * getPriceTextAlignment.
     */
    public void setPriceTextAlignment(String priceTextAlignment) {
        this.priceTextAlignment = priceTextAlignment;
    }

    public boolean isTitleTextVisible() {
        return titleTextVisible;
    }

    public void setTitleTextVisible(boolean titleTextVisible) {
        this.titleTextVisible = titleTextVisible;
    }

    public boolean isPriceTextVisible() {
        return priceTextVisible;
    }

    public void setPriceTextVisible(boolean priceTextVisible) {
        this.priceTextVisible = priceTextVisible;
    }

    public boolean isPromoTextVisible() {
        return promoTextVisible;
    }

    public void setPromoTextVisible(boolean promoTextVisible) {
        this.promoTextVisible = promoTextVisible;
    }

    /**
     * Stores the raw name; whether it matches a TemplateId is decided only when getTemplateId
     * runs.
     */
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public ColorModel getScreenTopBarColor() {
        return screenTopBarColor;
    }

    public void setScreenTopBarColor(ColorModel screenTopBarColor) {
        this.screenTopBarColor = screenTopBarColor;
    }

    public String getSearchIconUrl() {
        return searchIconUrl;
    }

    public void setSearchIconUrl(String searchIconUrl) {
        this.searchIconUrl = searchIconUrl;
    }

    public ColorModel getCellBorderColor() {
        return cellBorderColor;
    }

    public void setCellBorderColor(ColorModel cellBorderColor) {
        this.cellBorderColor = cellBorderColor;
    }

    /**
     * Missing or unrecognized thickness names resolve to NONE; for example "none" in lower case
     * does not match the constant name and also ends up as NONE through the catch.
     */
    public CellBorderThickness getCellBorderThickness() {
        CellBorderThickness cellBorderThicknessValue = CellBorderThickness.NONE;

        try {
            cellBorderThicknessValue = cellBorderThickness == null ? CellBorderThickness.NONE : CellBorderThickness.valueOf(cellBorderThickness);
        } catch (IllegalArgumentException e) {
            // Do nothing. In case of an unknown value
            // we display a cell border thickness of NONE.
        }
        return cellBorderThicknessValue;
    }

    public void setCellBorderThickness(String cellBorderThickness) {
        this.cellBorderThickness = cellBorderThickness;
    }

    public ColorModel getImageAreaBackgroundColor() {
        return imageAreaBackgroundColor;
    }

    public void setImageAreaBackgroundColor(ColorModel imageAreaBackgroundColor) {
        this.imageAreaBackgroundColor = imageAreaBackgroundColor;
    }

    public ColorModel getTextAreaBackgroundColor() {
        return textAreaBackgroundColor;
    }

    public void setTextAreaBackgroundColor(ColorModel textAreaBackgroundColor) {
        this.textAreaBackgroundColor = textAreaBackgroundColor;
    }

    public ColorModel getScreenBackgroundColor() {
        return screenBackgroundColor;
    }

    public void setScreenBackgroundColor(ColorModel screenBackgroundColor) {
        this.screenBackgroundColor = screenBackgroundColor;
    }

    /**
     * Null or an unknown name gives CellMargins.DEFAULT.
     */
    public CellMargins getCellMargins() {
        CellMargins cellMarginsValue = CellMargins.DEFAULT;
        try {
            cellMarginsValue = cellMargins == null ? CellMargins.DEFAULT : CellMargins.valueOf(cellMargins);
        } catch (IllegalArgumentException e) {
            // Do nothing. In case of an unknown cellMargins value
            // we display a default value.
        }
        return cellMarginsValue;
    }

    public void setCellMargins(String cellMargins) {
        this.cellMargins = cellMargins;
    }

    /**
     * Null or an unknown name gives SHARP.
     */
    public CellBorderRoundness getCellBorderRoundness() {
        CellBorderRoundness cellBorderRoundnessValue = CellBorderRoundness.SHARP;
        try {
            cellBorderRoundnessValue = cellBorderRoundness == null ? CellBorderRoundness.SHARP : CellBorderRoundness.valueOf(cellBorderRoundness);
        } catch (IllegalArgumentException e) {
            // Do nothing. In case of an unknown cellBorderRoundness value
            // we display a default value.
        }
        return cellBorderRoundnessValue;
    }

    public void setCellBorderRoundness(String cellBorderRoundness) {
        this.cellBorderRoundness = cellBorderRoundness;
    }

    /**
     * Null or an unknown name gives ScreenPadding.DEFAULT.
     */
    public ScreenPadding getScreenPadding() {
        ScreenPadding screenPaddingValue = ScreenPadding.DEFAULT;
        try {
            screenPaddingValue = screenPadding == null ? ScreenPadding.DEFAULT : ScreenPadding.valueOf(screenPadding);
        } catch (IllegalArgumentException e) {
            // Do nothing. In case of an unknown screenPadding value
            // we display a default value.
        }
        return screenPaddingValue;
    }

    public void setScreenPadding(String screenPadding) {
        this.screenPadding = screenPadding;
    }

    public LayoutTextModel getTitleText() {
        return titleText;
    }

    public void setTitleText(LayoutTextModel titleText) {
        this.titleText = titleText;
    }

    public LayoutTextModel getListPriceText() {
        return listPriceText;
    }

    public void setListPriceText(LayoutTextModel listPriceText) {
        this.listPriceText = listPriceText;
    }

    public LayoutTextModel getSalesPriceText() {
        return salesPriceText;
    }

    public void setSalesPriceText(LayoutTextModel salesPriceText) {
        this.salesPriceText = salesPriceText;
    }

    public LayoutTextModel getPromoText() {
        return promoText;
    }

    public void setPromoText(LayoutTextModel promoText) {
        this.promoText = promoText;
    }

    public int getTitleTextLines() {
        return titleTextLines;
    }

    public void setTitleTextLines(int titleTextLines) {
        this.titleTextLines = titleTextLines;
    }

    public String getListPriceTextPrefix() {
        return listPriceTextPrefix;
    }

    public void setListPriceTextPrefix(String listPriceTextPrefix) {
        this.listPriceTextPrefix = listPriceTextPrefix;
    }

    public String getSalesPriceTextPrefix() {
        return salesPriceTextPrefix;
    }

    public void setSalesPriceTextPrefix(String salesPriceTextPrefix) {
        this.salesPriceTextPrefix = salesPriceTextPrefix;
    }

    public LayoutTextModel getListPriceOnSalesPriceText() {
        return listPriceOnSalesPriceText;
    }

    /**
     * Null or an unknown name gives CENTER_FIT.
     */
    public ImageFitMode getImageFitMode() {
        ImageFitMode imageFitModeValue = ImageFitMode.CENTER_FIT;
        try {
            imageFitModeValue = imageFitMode == null ? ImageFitMode.CENTER_FIT : ImageFitMode.valueOf(imageFitMode);
        } catch (IllegalArgumentException e) {
            // Do nothing. In case of an unknown value
            // we display an image fit mode of CENTER_FIT.
        }
        return imageFitModeValue;
    }

    public void setImageFitMode(String imageFitMode) {
        this.imageFitMode = imageFitMode;
    }

    /**
     * The empty catch keeps ALWAYS_SHOW for any name PriceDecimalMode does not define, the same
     * result as for null.
     */
    public PriceDecimalMode getPriceDecimalMode() {
        PriceDecimalMode priceDecimalModeValue = PriceDecimalMode.ALWAYS_SHOW;
        try {
            priceDecimalModeValue = priceDecimalMode == null ? PriceDecimalMode.ALWAYS_SHOW : PriceDecimalMode.valueOf(priceDecimalMode);
        } catch (IllegalArgumentException e) {
        }
        return priceDecimalModeValue;
    }

    /**
     * Null or an unknown name gives TEXT.
     */
    public BannerType getBannerType() {
        BannerType bannerTypeValue = BannerType.TEXT;
        try {
            bannerTypeValue = bannerType == null ? BannerType.TEXT : BannerType.valueOf(bannerType);
        } catch (IllegalArgumentException e) {
        }
        return bannerTypeValue;
    }
    public float getBannerPadding() {
        return bannerPadding;
    }

    public LayoutTextModel getBannerText() {
        return bannerText;
    }

    /**
     * Returns null when the JSON had no bannerEnabled key; see the field note.
     */
    public Boolean isBannerEnabled() {
        return bannerEnabled;
    }

    /**
     * Never returns null: when no color was sent it builds a new ColorModel from fixed components
     * on each call, so every call yields a distinct instance.
     */
    public ColorModel getBannerBackgroundColor() {
        return bannerBackgroundColor != null ? bannerBackgroundColor : new ColorModel(1.0,0,0,0);
    }

    public float getBannerTransparency() {
        return bannerTransparency;
    }

    public String getBannerFieldName() { return bannerFieldName; }

    /**
     * Reads the bannerHAlign key into a BannerHGravity; null or an unknown name gives BOTTOM.
     */
    public BannerHGravity getBannerHAlign() {
        BannerHGravity bannerHGravityValue = BannerHGravity.BOTTOM;
        try {
            bannerHGravityValue = bannerHAlign == null ? BannerHGravity.BOTTOM : BannerHGravity.valueOf(bannerHAlign);
        } catch (IllegalArgumentException e) {
        }
        return bannerHGravityValue;
    }

    /**
     * Null or an unknown name gives BannerVGravity.CENTER.
     */
    public BannerVGravity getBannerVAlign() {
        BannerVGravity bannerVGravityValue = BannerVGravity.CENTER;
        try {
            bannerVGravityValue = bannerVAlign == null ? BannerVGravity.CENTER : BannerVGravity.valueOf(bannerVAlign);
        } catch (IllegalArgumentException e) {
        }
        return bannerVGravityValue;
    }

    /**
     * Null or an unknown name gives FULL.
     */
    public BannerWidth getBannerWidth() {
        BannerWidth bannerWidthValue = BannerWidth.FULL;
        try {
            bannerWidthValue = bannerWidth == null ? BannerWidth.FULL : BannerWidth.valueOf(bannerWidth);
        } catch (IllegalArgumentException e) {
        }
        return bannerWidthValue;
    }

    /**
     * Null or an unknown name gives M.
     */
    public BannerSize getBannerSize() {
        BannerSize bannerSizeValue = BannerSize.M;
        try {
            bannerSizeValue = bannerSize == null ? BannerSize.M : BannerSize.valueOf(bannerSize);
        } catch (IllegalArgumentException e) {
        }
        return bannerSizeValue;
    }

    public boolean getPriceRange(){
        return priceRange;
    }

    /**
     * Unlike the enum-backed getters this does no validation: null becomes "SQUARE", and any other
     * string, known or not, is returned as sent.
     */
    public String getSwatchType() {
        return swatchType == null ? "SQUARE" : swatchType;
    }

    public boolean isTruncatePromo() {
        return truncatePromo;
    }

    /**
     * Returns 0 when maxLines was absent, so callers decide what zero means.
     */
    public int getPromoMaxLines() {
        return promoMaxLines;
    }

    /**
     * Value of the "maxPromotions" key; 0 when absent.
     */
    public int getMacPromotions() {
        return macPromotions;
    }

    public String getPromoSeparator() {
        return promoSeparator;
    }

    public boolean showTwoLinePricing() {
        return twoLinePricing;
    }
}
