/*
 * Holds page layout settings that Gson reads from JSON, with each field bound to its key through
 * SerializedName, and hands them out through getters. Most getters return the stored value as is.
 * The string-backed enum getters convert with valueOf and fall back to a fixed default on null or
 * unknown names, and a few others substitute an empty string, an empty list or a default color.
 * The like-count and wishlist-button checks also consult the app-wide MobileConfig, canPreorder
 * reads a product's JSON, and the minimum review length depends on the application's merchant id.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PdpLayoutModel {

    @SerializedName("showBrand")
    private boolean showBrand;

    @SerializedName("templateId")
    private String templateId;

    @SerializedName("titleText")
    private LayoutTextModel titleText;

    @SerializedName("hideDescription")
    private boolean hideDescription;

    @SerializedName("descriptionText")
    private LayoutTextModel descriptionText;

    @SerializedName("imageBackgroundColor")
    private ColorModel imageBackgroundColor;

    @SerializedName("showVideo")
    private boolean showVideo;

    /**
     * JSON key vField fills videoProperty; getVideoProperty turns a missing value into an empty
     * string, so callers never see null.
     */
    @SerializedName("vField")
    private String videoProperty;

    @SerializedName("borderAroundPrice")
    private boolean hasBorderAroundPrice;

    @SerializedName("salesPriceText")
    private LayoutTextModel salesPriceText;

    @SerializedName("listPriceOnSaleText")
    private LayoutTextModel listPriceOnSaleText;

    /**
     * Surfaced as hasClickAndCollect rather than under its own name.
     */
    @SerializedName("pickInStore")
    private boolean pickInStore;

    @SerializedName("pickupStoreText")
    private String pickUpStoreText;

    @SerializedName("listPriceText")
    private LayoutTextModel listPriceText;

    @SerializedName("salesPriceTextPrefix")
    private String salesPriceTextPrefix;

    @SerializedName("listPriceOnSaleTextPrefix")
    private String listPriceOnSaleTextPrefix;

    @SerializedName("enablePreorderButton")
    private boolean isPreorderButtonEnabled;

    @SerializedName("showPriceRangeWhenNoVariant")
    private boolean showPriceRangeWhenNoVariant;

    @SerializedName("hideCartInNavigationBar")
    private boolean hideCartInNavigationBar;

    @SerializedName("addToWishListText")
    private String addToWishListText;

    @SerializedName("recommendedItemsText")
    private String recommendedItemsText;

    @SerializedName("hideProductRecommendations")
    private boolean hideProductRecommendations;

    @SerializedName("hideWishlistButton")
    private boolean hideWishlistButton;

    @SerializedName("addToCartButtonText")
    private String addToCartButtonText;

    @SerializedName("preorderButtonText")
    private String preorderButtonText;

    @SerializedName("removeFromWishListText")
    private String removeFromWishListText;

    @SerializedName("showSizeGuide")
    private boolean showSizeGuide;

    @SerializedName("showQuantity")
    private boolean showQuantity;

    @SerializedName("sizeGuideText")
    private String sizeGuideText;

    @SerializedName("sizeGuideFieldName")
    private String sizeGuideFieldName;

    @SerializedName("hideSocialSharingButton")
    private boolean hideSocialSharingButton;

    @SerializedName("bannerType")
    private String bannerType;

    @SerializedName("bannerText")
    private LayoutTextModel bannerText;

    @SerializedName("hidePromotionTitle")
    private boolean hidePromotionTitle;

    @SerializedName("bannerVAlign")
    private String bannerVAlign;

    @SerializedName("bannerHAlign")
    private String bannerHAlign;

    @SerializedName("bannerWidth")
    private String bannerWidth;

    /**
     * Primitive float, so a missing bannerPadding key leaves 0, which getBannerPadding returns
     * unchanged.
     */
    @SerializedName("bannerPadding")
    private float bannerPadding;

    @SerializedName("swatchTypes")
    private List<PDPSwatchTypeModel> swatchTypes;

    @SerializedName("quantityText")
    private String quantityText;

    /**
     * Boxed Boolean, so isBannerEnabled returns null when the key is absent; callers that unbox it
     * must handle that case first.
     */
    @SerializedName("bannerEnabled")
    private Boolean bannerEnabled;

    @SerializedName("bannerBackgroundColor")
    private ColorModel bannerBackgroundColor;

    @SerializedName("bannerTransparency")
    private float bannerTransparency;

    @SerializedName("bannerFieldName")
    private String bannerFieldName;

    @SerializedName("hideStoreInventoryButton")
    private boolean hideStoreInventoryButton;

    /**
     * Read only through hasLikeCount(), which also requires the wishlist tab and like count to be
     * turned on in MobileConfig.
     */
    @SerializedName("showLikeCount")
    private boolean hasLikeCount;

    @SerializedName("bannerSize")
    private String bannerSize;

    @SerializedName("hideAddToCartButton")
    private boolean hideAddToCartButton;

    @SerializedName("storeInventoryText")
    private String storeInventoryText;

    @SerializedName("hideStoreInventoryText")
    private boolean hideStoreInventoryText;

    @SerializedName("pdpItemIdProperty")
    private String pdpItemIdProperty;

    @SerializedName("pdpItemIdLabel")
    private String pdpItemIdLabel;

    @SerializedName("bannerImageFieldName")
    private String bannerImageFieldName;

    @SerializedName("hideProductID")
    private boolean hideProductID;

    @SerializedName("truncatePromo")
    private boolean truncatePromo;

    /**
     * JSON key maxLines; being a primitive int, it is 0 when the key is absent.
     */
    @SerializedName("maxLines")
    private int promoMaxLines;

    /**
     * JSON key maxPromotions, surfaced by getMacPromotions; it is 0 when the key is absent.
     */
    @SerializedName("maxPromotions")
    private int macPromotions;

    @SerializedName("promoSeparator")
    private String promoSeparator;

    @SerializedName("showBarcodeInPDP")
    private boolean showBarcodeInPDP;

    @SerializedName("barcodeGenerationField")
    private String barcodeGenerationField;

    @SerializedName("barcodeType")
    private String barcodeType;

    @SerializedName("barcodeTitle")
    private String barcodeTitle;

    /**
     * Works with preorderButtonFieldValue in canPreorder: this one names a key in the product
     * JSON, and the other holds the value that key must carry.
     */
    @SerializedName("preorderButtonField")
    private String preorderButtonField;

    @SerializedName("preorderButtonFieldValue")
    private String preorderButtonFieldValue;

    /**
     * Starts at 50 and is overwritten by getMinReviewTextCount for two merchant-id prefixes; no
     * other method here changes it.
     */
    private int minReviewTextCount = 50; // Default min characters required
    private int minReviewNickNameCount = 4; // Default min characters required

    /**
     * Returns true only when a MobileConfig is loaded, that config has both the wishlist tab and
     * like count turned on, and this layout's showLikeCount is true. A null config yields false.
     */
    public boolean hasLikeCount() { // has like count is shown only if wishlist is enabled
        MobileConfig mobileConfig = MobileConfigManager.getInstance().getConfig();
        return mobileConfig != null &&
                mobileConfig.hasWishlistTab() &&
                mobileConfig.hasLikeCount() &&
                hasLikeCount;
    }

    /**
     * Needs a loaded config with the wishlist tab on but like count off, and hideWishlistButton
     * false. Against the same config state it is never true together with hasLikeCount(), so at
     * most one of like count and wishlist button is shown.
     */
    public boolean showWishlistButton() {
        MobileConfig mobileConfig = MobileConfigManager.getInstance().getConfig();
        return mobileConfig != null &&
                mobileConfig.hasWishlistTab() &&
                !mobileConfig.hasLikeCount() &&
                !hideWishlistButton;
    }

    public String getBannerImageFieldName() {
        return bannerImageFieldName;
    }

    /**
     * Each operand is null-checked before the comparison, and any null gives false. Example:
     * preorderButtonField "status", preorderButtonFieldValue "PREORDER" and a product JSON holding
     * status "preorder" give true, because equalsIgnoreCase ignores case.
     */
    public boolean canPreorder(Product2 product2) {
        return preorderButtonField != null &&
                preorderButtonFieldValue != null &&
                product2 != null &&
                product2.getJson() != null &&
                preorderButtonFieldValue.equalsIgnoreCase(product2.getJson().optString(preorderButtonField));
    }

    public boolean isPreorderButtonEnabled() {
        return isPreorderButtonEnabled;
    }

    public String getPreorderButtonText() {
        return preorderButtonText;
    }

    public boolean hasBorderAroundPrice() {
        return hasBorderAroundPrice;
    }

    /**
     * Checks the merchant id prefix on every call and stores the result in the field before
     * returning it. Example: an id with the first prefix gives 35, one with the second gives 30,
     * and any other id keeps the default 50.
     */
    public int getMinReviewTextCount() {
        if (CalvaFenApplication.getInstance().merchantId.startsWith("PACSUN")) {
            minReviewTextCount = 35;
        } else if (CalvaFenApplication.getInstance().merchantId.startsWith("NYCO")) {
            minReviewTextCount = 30;
        }
        return minReviewTextCount;
    }

    public int getMinReviewNickNameCount() {
        return minReviewNickNameCount;
    }

    public List<PDPSwatchTypeModel> getSwatchTypes() {
        // A null list is replaced by a new empty list that is not stored, so items added to the
        // returned list are lost on the next call.
        return swatchTypes != null ? swatchTypes : new ArrayList<PDPSwatchTypeModel>();
    }

    public String getStoreInventoryText() {
        return storeInventoryText;
    }

    public boolean isShowPriceRangeWhenNoVariant() {
        return showPriceRangeWhenNoVariant;
    }

    public String getListPriceOnSaleTextPrefix() {
        return listPriceOnSaleTextPrefix;
    }

    public boolean isHideDescription() {
        return hideDescription;
    }

    public boolean isHideProductID() {
        return hideProductID;
    }

    public LayoutTextModel getTitleText() {
        return titleText;
    }

    public boolean isHideStoreInventoryButton() {
        return hideStoreInventoryButton;
    }

    public String getRemoveFromWishListText() {
        return removeFromWishListText;
    }

    public String getPdpItemIdProperty() {
        return pdpItemIdProperty;
    }

    public boolean isHidePromotionTitle() {
        return hidePromotionTitle;
    }

    public String getPdpItemIdLabel() {
        return pdpItemIdLabel;
    }

    public boolean isHideAddToCartButton() {
        return hideAddToCartButton;
    }

    public boolean isHideCartInNavigationBar() {
        return hideCartInNavigationBar;
    }

    public LayoutTextModel getListPriceText() {
        return listPriceText;
    }

    public LayoutTextModel getDescriptionText() {
        return descriptionText;
    }

    public ColorModel getImageBackgroundColor() {
        return imageBackgroundColor;
    }

    public String getAddToWishListText() {
        return addToWishListText;
    }

    public LayoutTextModel getSalesPriceText() {
        return salesPriceText;
    }

    /**
     * valueOf is case-sensitive and must match the enum names exactly. Unknown names fall back to
     * classic. A null templateId also falls back to classic.
     */
    public PdpTemplateId getTemplateId() {
        if (templateId == null) {
            return PdpTemplateId.classic; //default
        }

        try {
            return PdpTemplateId.valueOf(templateId);
        } catch (IllegalArgumentException ex) {
            return PdpTemplateId.classic; //default
        }
    }

    public String getAddToCartButtonText() {
        return addToCartButtonText;
    }

    public boolean isHideStoreInventoryText() {
        return hideStoreInventoryText;
    }

    public boolean hasClickAndCollect() {
        return pickInStore;
    }

    public String getPickUpInStoreButtonText() {
        // An absent pickupStoreText key yields an empty string instead of null.
        return pickUpStoreText == null ? "" : pickUpStoreText;
    }

    public String getSalesPriceTextPrefix() {
        return salesPriceTextPrefix;
    }

    public boolean isHideSocialSharingButton() {
        return hideSocialSharingButton;
    }

    public LayoutTextModel getListPriceOnSaleText() {
        return listPriceOnSaleText;
    }

    public boolean isShowSizeGuide() {
        return showSizeGuide;
    }

    public boolean isShowBrand() {
        return showBrand;
    }

    public boolean isShowQuantity() {
        return showQuantity;
    }

    public String getSizeGuideFieldName() {
        return sizeGuideFieldName;
    }

    public boolean hideProductRecommendations() {
        return hideProductRecommendations;
    }

    /**
     * Null and unknown names both fall back to TEXT.
     */
    public BannerType getBannerType() {
        if (bannerType == null) {
            return BannerType.TEXT;
        }

        try {
            return BannerType.valueOf(bannerType);
        } catch (IllegalArgumentException ex) {
            return BannerType.TEXT;
        }
    }

    public LayoutTextModel getBannerText() {
        return bannerText;
    }

    /**
     * Returns the boxed value directly, so the result is null when bannerEnabled was not sent.
     */
    public Boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public ColorModel getBannerBackgroundColor() {
        // When no banner color was parsed, builds a new ColorModel from 1.0, 0, 0, 0 on each call;
        // that fallback is not stored.
        return bannerBackgroundColor != null ? bannerBackgroundColor : new ColorModel(1.0, 0, 0, 0);
    }


    public float getBannerTransparency() {
        return bannerTransparency;
    }

    public String getBannerFieldName() {
        return bannerFieldName;
    }

    public String getQuantityText() {
        return quantityText;
    }

    public String getRecommendedItemsText() {
        return recommendedItemsText;
    }

    public String getSizeGuideText() {
        return sizeGuideText;
    }

    /**
     * Follows the same null-or-unknown fallback as getBannerType, here to BOTTOM. The JSON string
     * must match an enum name exactly, case included.
     */
    public BannerHGravity getBannerHAlign() {
        if (bannerHAlign == null) {
            return BannerHGravity.BOTTOM;
        }

        try {
            return BannerHGravity.valueOf(bannerHAlign);
        } catch (IllegalArgumentException ex) {
            return BannerHGravity.BOTTOM;
        }
    }

    /**
     * Falls back to CENTER when bannerVAlign is null or matches no BannerVGravity name.
     */
    public BannerVGravity getBannerVAlign() {
        if (bannerVAlign == null) {
            return BannerVGravity.CENTER;
        }

        try {
            return BannerVGravity.valueOf(bannerVAlign);
        } catch (IllegalArgumentException ex) {
            return BannerVGravity.CENTER;
        }
    }

    /**
     * Falls back to FULL when bannerWidth is null or matches no BannerWidth name.
     */
    public BannerWidth getBannerWidth() {
        if (bannerWidth == null) {
            return BannerWidth.FULL;
        }

        try {
            return BannerWidth.valueOf(bannerWidth);
        } catch (IllegalArgumentException ex) {
            return BannerWidth.FULL;
        }
    }

    /**
     * Falls back to M when bannerSize is null or matches no BannerSize name.
     */
    public BannerSize getBannerSize() {
        if (bannerSize == null) {
            return BannerSize.M;
        }

        try {
            return BannerSize.valueOf(bannerSize);
        } catch (IllegalArgumentException ex) {
            return BannerSize.M;
        }
    }

    public float getBannerPadding() {
        return bannerPadding;
    }

    public String getVideoProperty() {
        return videoProperty == null ? "" : videoProperty;
    }

    public boolean showVideo() {
        return showVideo;
    }

    public boolean isTruncatePromo() {
        return truncatePromo;
    }

    public int getPromoMaxLines() {
        return promoMaxLines;
    }

    public int getMacPromotions() {
        return macPromotions;
    }

    public String getPromoSeparator() {
        return promoSeparator;
    }

    public boolean isShowBarcodeInPDP() {
        return showBarcodeInPDP;
    }


    public String getBarcodeGenerationField() {
        return barcodeGenerationField;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public String getBarcodeTitle() {
        return barcodeTitle;
    }

}
