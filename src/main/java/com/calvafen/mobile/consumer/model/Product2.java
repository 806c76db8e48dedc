/*
 * Models a single product in two parallel forms: Gson-mapped fields and a transient org.json
 * JSONObject that many getters read first or fall back to. Gson or one of the attachment/message
 * setters fills the fields, while the setJson overloads store the JSONObject, copy derived ids and
 * price into the fields, and then read gift-card attributes from a second object. The price
 * getters form a chain: the cart price comes from the adjusted price or the sales price, and the
 * sales price comes from the list price. These values are formatted with the application's
 * currency for the backing JSON. renderAsWishlistItem builds a wishlist row whose overflow popup
 * adds the product to the cart or toggles it in the wishlist, and then notifies a listener.
 */
package com.calvafen.mobile.consumer.model;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PriceDecimalMode;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.AttachmentItem;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations.MessageResponse;
import com.calvafen.mobile.consumer.promotions.Promotion;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;
import com.calvafen.mobile.consumer.util.IconHelper;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.CartTracker;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.wishlist.WishlistFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which source a getter consults first differs from getter to getter. Some prefer the field, some
 * the JSON, and some read only the JSON. Check each one before changing how an instance is filled.
 */
public class Product2 {

    /**
     * A name/value pair sent under "customFields". areCustomFieldsFilled matches only its names,
     * ignoring case, against the required field definitions; the value is never inspected there.
     */
    public static class CustomField {
        @SerializedName("name")
        private String name;
        @SerializedName("value")
        private String value;


        public CustomField(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }
        public String getValue() {
            return value;
        }
    }
    /**
     * productID and productId hold the same id under two JSON spellings. setProductID and
     * setNecessaryProperties write both so that either key deserializes into a usable value.
     */
    @SerializedName("ProductID")
    protected String productID;
    @SerializedName("productId")
    protected String productId;
    @SerializedName("quantity")
    protected int quantity;
    /**
     * Has no SerializedName, so Gson maps it by its field name; it is only written through
     * setOldQuantity in this class.
     */
    protected int oldQuantity;

    @SerializedName("Title")
    protected String title;

    @SerializedName("ImageURL")
    private String imageURL;
    @SerializedName("LikeCount")
    private Integer likeCount;

    @SerializedName("AdditionalImageURL")
    private List<String> additionalImageUrls;

    @SerializedName("ProductURL")
    private String productURL;

    @SerializedName("Description")
    private String description;
    @SerializedName("store")
    private Store store;
    /**
     * Paired with variantGroupId like the two product id fields; setVariantGroupID and
     * setNecessaryProperties keep both equal, and getVariantGroupId returns this one first when it
     * is set.
     */
    @SerializedName("VariantGroupID")
    protected String variantGroupID;
    @SerializedName("variantGroupId")
    protected String variantGroupId;
    @SerializedName("VariantMinPrice")
    private Double minVariantPrice;
    @SerializedName("VariantMaxPrice")
    private Double maxVariantPrice;
    @SerializedName("PromotionTitle")
    private String promotionTitle;

    /**
     * Filled by setNecessaryProperties from the cart price, by setGiftCardPrice, or lazily in the
     * wishlist popup; getSalesPriceDouble and getPriceDouble only read it when json is null.
     */
    @SerializedName("price")
    private Double price;

    @SerializedName("ListPrice")
    private BigDecimal listPrice;
    @SerializedName("SalesPrice")
    private BigDecimal salesPrice;
    @SerializedName("BundleId")
    private String productBundleId;
    @SerializedName("ImageUrl")
    private String productBundleImageUrl;
    @SerializedName("NumVariantGroups")
    private Integer numVariantGroups;
    /**
     * When set, getCartPriceDouble uses this instead of the sales price, dividing it by
     * adjustedQuantity when that is 2 or more, so it is treated as a line total: 30.00 with
     * quantity 3 gives 10.00 per unit.
     */
    @SerializedName("adjustedPrice")
    private BigDecimal adjustedPrice;
    @SerializedName("adjustedQuantity")
    private int adjustedQuantity;
    @SerializedName("orderItemId")
    private String orderItemId;
    @SerializedName("sku")
    private String sku;

    /**
     * The alternate name lets Gson read either spelling; on output Gson writes only "hasGiftBox".
     */
    @SerializedName(value = "hasGiftBox", alternate = {"HasGiftBox"})
    private boolean hasGiftBox;

    /**
     * getMaxAllowedCount caches the first value it finds here, so a value found in the JSON later
     * wins only while this is still null.
     */
    @SerializedName(value = "maxAllowedCount", alternate = {"MaxQuantity"})
    private Integer maxAllowedCount;

    @SerializedName("orderStatusText")
    private String orderStatusText;

    @SerializedName("orderStatus")
    private String orderStatus;

    @SerializedName("ProductCondition")
    private String productCondition;

    @SerializedName("name")
    private String name;

    @SerializedName("Brand")
    private String brand;

    @SerializedName("Size")
    private String size;

    @SerializedName("Color")
    private String color;

    @SerializedName("Pattern")
    private String giftCardAttributePattern;

    @SerializedName("MPN")
    private String mpn;

    @SerializedName("GTIN")
    private String gtin;

    @SerializedName("MerchantCategory")
    private List<String> merchantCategory;

    @SerializedName("IsOnSale")
    private Boolean isOnSale;

    /**
     * Its presence alone marks a gift card: every formatted price getter then shows giftCardPrice
     * times quantity instead of the normal prices.
     */
    @SerializedName(value = "productCustomAttributes", alternate = {"ProductCustomAttributes"})
    private JsonObject productCustomAttributes;

    /**
     * A Boolean so that "not known" (null) differs from false; setEGiftCustomAttributesFields
     * relies on null to decide whether to try the second key.
     */
    @SerializedName(value = "isVirtual", alternate = {"IsVirtual"})
    protected Boolean isVirtualGiftCard;

    @SerializedName("AllowCustomAmount")
    private Boolean allowCustomAmount;
    /**
     * Has no SerializedName, so Gson maps it by its field name; it is filled from the
     * "CustomFields" key in setEGiftCustomAttributesFields.
     */
    private JsonArray customFieldsForReading;

    @SerializedName(value = "customFields")
    private CustomField[] customFieldsForRequest;

    private Double giftCardPrice;
    /**
     * Transient, so Gson neither fills nor writes it. A Gson-built instance has a null json until
     * a setJson overload runs, and toJson(this) does not nest the old JSON inside the new one.
     */
    private transient JSONObject json;
    /**
     * Leaves json null; getters that read json without a null check need a setJson call before
     * use.
     */
    protected Product2 () {
    }
    /**
     * A null object fails fast with NullPointerException from Preconditions. The object is then
     * used both as backing JSON and as the source of gift-card attributes.
     */
    public Product2(JSONObject obj) {
        Preconditions.checkNotNull(obj, "Product JSON cannot be null");
        setJson(obj);
    }

    private static final String PATTERN_KEY = "Pattern";
    private static final String CUSTOM_FIELDS_FOR_REQUEST_KEY = "customFields";
    private static final String CUSTOM_FIELDS_FOR_READING_KEY = "CustomFields";
    private static final String PRODUCT_CUSTOM_FIELDS_KEY = "productCustomAttributes";
    private static final String PRODUCT_CUSTOM_FIELDS_KEY_2 = "ProductCustomAttributes";
    /**
     * setEGiftCustomAttributesFields tries this key first and falls back to IS_VIRTUAL_KEY only
     * while the flag is still null.
     */
    private static final String IS_VIRTUAL_SEARCH_KEY = "IsVirtual";
    private static final String IS_VIRTUAL_KEY = "isVirtual";
    private static final String ALLOW_CUSTOM_AMOUNT_KEY = "AllowCustomAmount";
    public boolean isPbBuyItem() {
        return pbBuyItem;
    }

    public void setPbBuyItem(boolean pbBuyItem) {
        this.pbBuyItem = pbBuyItem;
    }

    private boolean pbBuyItem = false;

    // The PLP product variant ID of the variant that the user selected.
    protected String selectedPLPProductVariantID = "";

    // The PLP product variant color of the variant that the user selected.
    private String selectedPLPProductVariantColor = "";

    /**
     * Transient, so these display strings are never read or written by Gson.
     */
    public transient String colorList;
    public transient String sizeList;

    public String getSize() {
        // The field wins, then the JSON "Size" key, and the result is "" when neither exists, so
        // callers never receive null.
        return size != null ? size : json != null ? json.optString("Size", "") : "";
    }

    public String getColor() {
        return color != null ? color : json != null ? json.optString("Color", "") : "";
    }

    public String getProductID() {
        // Unlike most getters here, the JSON takes priority when it has a "ProductID" key, so
        // setProductID on such an instance does not change what this returns.
        return json != null && json.has("ProductID") ? json.optString("ProductID", "")
                : productId != null ? productId
                : productID != null ? productID : "";
    }

    /**
     * The value is also written into json because getLikeCount prefers the JSON value. If json is
     * null, the put throws NullPointerException, which the catch absorbs, and only the field
     * changes.
     */
    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
        if (likeCount != null) {
            try {
                json.put("LikeCount", likeCount);
            } catch (Exception ignored) { }
        }
    }

    /**
     * A numeric "LikeCount" in the JSON overwrites the field on every call. A missing or
     * non-numeric key leaves the field's current value as the result, which may be null.
     */
    public Integer getLikeCount() {
        Integer like_count = null;
        if (json != null) {
            try {
                like_count = json.getInt("LikeCount");
            } catch (JSONException ignored) {
                // NOTE: We don't propagate exceptions for missing fields
            }
        }
        if (like_count != null) {
            likeCount = like_count;
        }
        return likeCount;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public String getStoreName() {
        // Both store helpers go through getStore, so they may trigger the lazy parse of the JSON
        // "store" value.
        return getStore() == null ? null : getStore().getName();
    }

    public String getStoreId() {
        return getStore() == null ? null : getStore().getStoreId();
    }

    public boolean isStoreValid() {
        return getStore() != null && getStore().hasStoreId();
    }


    public String getProductCondition() {
        return productCondition;
    }

    public String getMpn() {
        return mpn;
    }

    public String getGtin() {
        // Caches the JSON "GTIN" value, or "" when it is absent, on the first call. json must be
        // non-null whenever the field is still null.
        if (gtin == null) {
            gtin = json.optString("GTIN", "");
        }
        return gtin;
    }

    public List<String> getMerchantCategory() {
        return merchantCategory;
    }

    public void setHasGiftBox(boolean hasGiftBox) {
        this.hasGiftBox = hasGiftBox;
    }

    public boolean hasGiftBox() {
        return hasGiftBox;
    }

    public String getOrderStatusText() {
        return orderStatusText;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Returns the cached field if set. Otherwise it tries "maxAllowedCount" and then "MaxQuantity"
     * in the JSON; getInt throws for a missing or non-numeric value, so the result stays null. A
     * null result is retried on every call, while a found value is cached.
     */
    public Integer getMaxAllowedCount() {
        if (maxAllowedCount != null) {
            return maxAllowedCount;
        }
        if (json != null) {
            try {
                maxAllowedCount = json.getInt("maxAllowedCount");
            } catch (JSONException ignored) {
            }
            if (maxAllowedCount == null) {
                try {
                    maxAllowedCount = json.getInt("MaxQuantity");
                } catch (JSONException ignored) {
                }
            }
        }
        return maxAllowedCount;
    }

    /**
     * Copies an attachment item into the fields, using one BigDecimal for adjusted, list and sales
     * price and the sku as variant group id. It then rebuilds json from Gson's serialization of
     * this object so that JSON-first getters see the same values.
     */
    public void setFromAttachmentItem(AttachmentItem item) {
        setTitle(item.getTitle());
        setImageURL(item.getImage());
        setDescription(item.getDescription());
        setPrice(item.getPrice());
        // new BigDecimal(double) keeps the exact binary value of the double, so a price such as
        // 19.99 carries many extra digits. Formatting later rounds them away.
        adjustedPrice = new BigDecimal(item.getPrice());
        listPrice = adjustedPrice;
        salesPrice = adjustedPrice;
        variantGroupID = item.getSku();
        variantGroupId = item.getSku();
        setSelectedPLPProductVariantColor(item.getColor());
        color = item.getColor();
        // This uses the String overload of setJson, which does not run setNecessaryProperties or
        // read gift-card attributes.
        setJson(new Gson().toJson(this));
    }

    public void setTitle(String text) {
        title = text;
    }

    private void setDescription(String text) {
        description = text;
    }

    private void setPrice(double price) { this.price = price; }

    /**
     * Both spellings are set. getProductID still returns the JSON's "ProductID" when json has that
     * key.
     */
    public void setProductID(String text) {
        productID = text;
        productId = productID;
    }

    public void setMinVariantPrice(Double price) { minVariantPrice = price; }

    public void setMaxVariantPrice(Double price) { maxVariantPrice = price; }

    /**
     * Turns a message attachment into a bundle summary. The bundle id is cleared, the item count
     * comes from the attachment list size, and the image also becomes imageURL. Rebuilding json
     * from Gson output then exposes "NumVariantGroups" to getNumberOfProductsInPB, which reads
     * only the JSON.
     */
    public void setProductBundleFromAttachmentMessage(MessageResponse messageResponse) {
        setTitle(messageResponse.getAttachmentCaption());
        setProductBundleId(null);
        setNumVariantGroups(messageResponse.getAttachmentItemsList().size());
        setProductBundleImageUrl(messageResponse.getImageUrl());
        minVariantPrice = messageResponse.getLowestPrice();
        maxVariantPrice = messageResponse.getHighestPrice();
        setJson(new Gson().toJson(this));
    }

    /**
     * Null is turned into "", which JSONObject rejects like any malformed text. On a parse failure
     * the previous json is kept unchanged.
     */
    public void setJson(String text) {
        try {
            if (text == null) text = "";
            json = new JSONObject(text);
        } catch (JSONException ignored) {}
    }

    public void setProductBundleId(String text) {
        productBundleId = text;
    }

    /**
     * imageURL is updated too, so getImageUrl and getProductBundleImage both return the bundle
     * image without consulting the JSON.
     */
    private void setProductBundleImageUrl(String text) {
        productBundleImageUrl = text;
        imageURL = productBundleImageUrl;
    }

    private void setNumVariantGroups(Integer num) {
        numVariantGroups = num;
    }

    public Boolean isVirtualGiftCard() {
        return isVirtualGiftCard;
    }

    public boolean hasProductCustomAttributes() {
        return productCustomAttributes != null;
    }

    public boolean hasCustomFields() {
        return !(customFieldsForRequest == null || customFieldsForRequest.length == 0);
    }

    /**
     * Reads each gift-card key independently, and a missing or mistyped key leaves that field's
     * previous value. The "price" block sets giftCardPrice (and so price), sales and list price,
     * and then mirrors them into the backing JSON. The mirror matters because, with json present,
     * getSalesPriceDouble and getPriceDouble read only the JSON.
     */
    public void setEGiftCustomAttributesFields(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                isVirtualGiftCard = jsonObject.getBoolean(IS_VIRTUAL_SEARCH_KEY);
            } catch (JSONException ignored) {
            }
            if (isVirtualGiftCard == null) {
                try {
                    isVirtualGiftCard = jsonObject.getBoolean(IS_VIRTUAL_KEY);
                } catch (JSONException ignored) {
                }
            }
            try {
                giftCardAttributePattern = jsonObject.getString(PATTERN_KEY);
            } catch (JSONException ignored) {
            }
            try {
                allowCustomAmount = jsonObject.getBoolean(ALLOW_CUSTOM_AMOUNT_KEY);
            } catch (JSONException ignored) {
            }
            try {
                // For an array value, getString yields its JSON text, which Gson parses back into
                // a JsonArray. Any failure leaves the previous value.
                customFieldsForReading = new Gson().fromJson(jsonObject.getString(CUSTOM_FIELDS_FOR_READING_KEY), JsonArray.class);
            } catch (Exception ignored) {
            }
            try {
                productCustomAttributes = new Gson().fromJson(jsonObject.getString(PRODUCT_CUSTOM_FIELDS_KEY), JsonObject.class);
            } catch (Exception ignored) {
            }
            // "productCustomAttributes" is tried first, and the capitalised key only when that
            // attempt left the field null.
            if (this.productCustomAttributes == null) {
                try {
                    productCustomAttributes = new Gson().fromJson(jsonObject.getString(PRODUCT_CUSTOM_FIELDS_KEY_2), JsonObject.class);
                } catch (Exception ignored) {
                }
            }
            try {
                setGiftCardPrice(jsonObject.getDouble("price"));
                salesPrice = new BigDecimal(jsonObject.getDouble("price"));
                listPrice = salesPrice;
                // If getJson() is null, these puts throw inside the catch. The fields assigned
                // just above keep their new values, but the JSON is not updated.
                getJson().put("SalesPrice", getGiftCardPrice());
                getJson().put("ListPrice", getGiftCardPrice());
            } catch (Exception ignored) {
            }
        }
    }

    public String getGiftCardAttributePattern() {
        return giftCardAttributePattern;
    }

    public JsonArray getCustomFieldsForReading() {
        // Never returns null. Callers get an empty array when no definitions were read.
        return customFieldsForReading == null ? new JsonArray() : this.customFieldsForReading;
    }

    public void setVirtual(Boolean virtual) {
        isVirtualGiftCard = virtual;
    }

    /**
     * Returns true when no field definitions exist. Otherwise every definition whose "optional"
     * flag is not true needs a request field with the same name, ignoring case. Each element must
     * be an object with a "field" string. Example: definitions toEmail (required) and message
     * (optional) with one request field named "TOEMAIL" gives true; a null request array gives
     * false.
     */
    public boolean areCustomFieldsFilled() {
        if (getCustomFieldsForReading() == null || getCustomFieldsForReading().size() == 0) {
            return true;
        }
        for (JsonElement element : getCustomFieldsForReading()) {
            boolean nameFilled = false;
            String fieldName = element.getAsJsonObject().get("field").getAsString();
            JsonElement elementOptional = element.getAsJsonObject().get("optional");
            boolean optional = (elementOptional != null && elementOptional.getAsBoolean());
            if (!optional) {
                if (getCustomFieldsForRequest() == null) {
                    return false;
                }
                for (Product2.CustomField nameValue : getCustomFieldsForRequest()) {
                    if (nameValue.getName().equalsIgnoreCase(fieldName)) {
                        nameFilled = true;
                    }
                }
                if (!nameFilled) {
                    return false;
                }
            }
        }
        return true;
    }

    public CustomField[] getCustomFieldsForRequest() {
        return customFieldsForRequest;
    }

    public void setCustomFieldsForRequest(CustomField[] customFieldsForRequest) {
        this.customFieldsForRequest = customFieldsForRequest;
    }

    public Double getGiftCardPrice() {
        return giftCardPrice;
    }

    /**
     * The gift card price is multiplied by quantity, so 25.0 with quantity 2 shows as 50; a null
     * price is formatted as zero.
     */
    public String getGiftCardPriceFormat() {
        if (getGiftCardPrice() == null)
            return getFormatted(0.0, PriceDecimalMode.ALWAYS_SHOW);
        return getFormatted(this.getGiftCardPrice() * quantity, PriceDecimalMode.ALWAYS_SHOW);
    }

    /**
     * A non-null gift card price also replaces price, which getSalesPriceDouble and getPriceDouble
     * use as a fallback when json is null.
     */
    public void setGiftCardPrice(Double giftCardPrice) {
        this.giftCardPrice = giftCardPrice;
        if (giftCardPrice != null) {
            price = giftCardPrice;
        }
    }

    public void setOldQuantity(int oldQuantity) {
        this.oldQuantity = oldQuantity;
    }

    public void setAdjustedPrice(BigDecimal adjustedPrice) { this.adjustedPrice = adjustedPrice; }

    public void setAdjustedQuantity(int adjustedQty) { adjustedQuantity = adjustedQty; }

    public void setOrderItemId(String orderItemId) { this.orderItemId = orderItemId; }

    public int getQuantity() { return this.quantity; }

    public String getOrderItemId() { return orderItemId; }

    public JSONObject getJson() {
        return json;
    }

    /**
     * json must be stored before setNecessaryProperties, because that method reads through
     * JSON-first getters. The second object supplies gift-card attributes and may differ from the
     * first, but any prices read from it are written into the first.
     */
    public void setJson(JSONObject json, JSONObject jsonObject) {
        this.json = json;
        setNecessaryProperties();
        if (jsonObject != null) {
            setEGiftCustomAttributesFields(jsonObject);
        }
    }

    /**
     * A string that is not a JSON object falls back to using the packaged object for both roles.
     */
    public void setJson(JSONObject packagedJson, String json) {
        try {
            setJson(packagedJson, new JSONObject(json));
        }catch (JSONException e) {
            setJson(packagedJson, packagedJson);
        }
    }

    public void setJson(JSONObject json) {
        setJson(json,json);
    }

    /**
     * Copies JSON-derived values into the fields so that they survive Gson serialization, where
     * json is skipped. An already set variantGroupID is kept, because getVariantGroupId returns it
     * first.
     */
    private void setNecessaryProperties() {
        price = getCartPriceDouble();
        variantGroupID = getVariantGroupId();
        variantGroupId = getVariantGroupId();
        productID = getProductID();
        productId = getProductID();
    }

    /**
     * Drops a zero "SalesPrice" so that getSalesPriceDouble falls back to "ListPrice". For
     * example, {"SalesPrice":0,"ListPrice":20} then yields 20 instead of 0.
     */
    public void nullOutSalesPriceIfNecessary() {
        if (json != null && json.has("SalesPrice") &&
                BigDecimal.ZERO.compareTo(new BigDecimal(json.optDouble("SalesPrice", 0))) == 0) {
            // We should exclude the "SalesPrice" from this discount calculation/display
            json.remove("SalesPrice");
        }
    }

    /**
     * Checks the field first, then the JSON "BundleId" and then "bundleId". When json has neither
     * key, "" is cached into the field and the result is false.
     */
    public boolean isProductBundle() {
        if (!TextUtils.isEmpty(productBundleId)) {
            return true;
        }

        if (json != null) {
            productBundleId = json.optString("BundleId", json.optString("bundleId", ""));
        }

        return (productBundleId != null && !productBundleId.isEmpty());
    }

    public String getProductBundleId() {
        // A null or empty field triggers a fresh JSON lookup on each call, and the result is ""
        // when json is null.
        if (productBundleId == null || productBundleId.isEmpty()) {
            productBundleId = json != null ?
                    json.optString("BundleId", json.optString("bundleId", "")) : "";
        }
        return productBundleId;
    }

    /**
     * Reads only the JSON, so the numVariantGroups field matters only after json is rebuilt from
     * Gson output.
     */
    public int getNumberOfProductsInPB() {
        return json != null ? json.optInt("NumVariantGroups", 0) : 0;
    }

    public String getProductBundleImage() {
        // A non-null imageURL wins. Otherwise the JSON "ImageUrl" is tried, then "imageUrl", and
        // "" is returned when json is null.
        return imageURL == null ? json != null ?
                json.optString("ImageUrl", json.optString("imageUrl", "")) : "" : imageURL;
    }

    public void setVariantGroupID(String text) {
        variantGroupID = text;
        variantGroupId = text;
    }

    /**
     * getProductID never returns null, so this is true exactly when a non-empty id is found.
     */
    public boolean isValid() {
        return getProductID() != null && !getProductID().isEmpty();
    }

    /**
     * Returns the Gson "name" field, which getName never consults; getName uses the title or the
     * JSON "Title".
     */
    public String getOrderItemProductName() {
        return name;
    }
    public String getName() {
        return (title != null && !title.isEmpty()) ? title : json != null ? json.optString("Title", "") : "";
    }

    public String getPromotionTitle() {
        return (promotionTitle != null) ? promotionTitle : json != null ?
                json.optString("PromotionTitle", "") : "";
    }

    /**
     * Splits the promotion title on '|': "A|B" gives [A, B], while an empty title gives a list
     * with one empty string.
     */
    public List<String> getPromotions() {
        return new ArrayList<>(Arrays.asList(getPromotionTitle().split("\\|")));
    }

    public List<String> getCurrentPromotions() {
        return (getCurrentPromotionText().isPresent())? new ArrayList<>(Arrays.asList(getCurrentPromotionText().get().split("\\|"))) :  new ArrayList<String>() ;
    }
    public long getPromotionStart() {
        return json != null ? json.optLong("PromotionStart", 0) : 0;
    }
    public long getPromotionEnd() {
        return json != null ? json.optLong("PromotionEnd", 0) : 0;
    }
    /**
     * Promotion times are compared with the current time in milliseconds. The text is present when
     * now lies strictly between start and end and the title is non-empty. It is also present
     * whenever start equals end, including when both keys are missing (0 == 0); in that case the
     * title may be "".
     */
    public Optional<String> getCurrentPromotionText() {
        long now = new Date().getTime();
        if (now > getPromotionStart() && now < getPromotionEnd() && !getPromotionTitle().isEmpty())
        {
            return Optional.of(getPromotionTitle());
        }

        if (getPromotionStart() == getPromotionEnd())
        {
            return Optional.of(getPromotionTitle());
        }

        return Optional.absent();

    }

    public void setImageURL(String text) {
        imageURL = text;
    }

    public String getImageUrl() {
        return imageURL != null ? imageURL : json != null ? json.optString("ImageURL", "") : "";
    }

    /**
     * Index 0 and any index above the number of additional images return the main image; index i
     * from 1 to n returns additional image i-1. With two additional images, i=3 returns the main
     * image.
     */
    public String getImageUrl(int i) {
        if (i == 0) {
            return getImageUrl();
        } else if (getAdditionalImages().size() < i) {
            return getImageUrl();
        } else {
            return getAdditionalImages().get(i - 1);
        }
    }

    /**
     * A Gson-filled list is returned as is. Otherwise the list is rebuilt from the JSON on each
     * call, keeping only entries that pass URLUtil.isValidUrl or the WEB_URL pattern. json must be
     * non-null when the field is null.
     */
    public List<String> getAdditionalImages() {
        if (additionalImageUrls != null) {
            return additionalImageUrls;
        }
        JSONArray array = json.optJSONArray("AdditionalImageURL");

        List<String> additionalImages;
        if (array == null) {
            additionalImages = Lists.newArrayList();
        }
        else {
            additionalImages = Lists.newLinkedList();
            for (int i = 0; i < array.length(); i++) {
                String addImageUrl = array.optString(i);
                final boolean isVALID = URLUtil.isValidUrl(addImageUrl) || Patterns.WEB_URL.matcher(addImageUrl).matches();
                if (null != addImageUrl && isVALID) {
                    additionalImages.add(array.optString(i));
                }
            }
        }
        return additionalImages;
    }

    public List<String> getImages() {
        // A copy, so the main image is not prepended to the Gson field on every call.
        List<String> images = Lists.newArrayList(getAdditionalImages());
        images.add(0, getImageUrl());
        return images;
    }

    /**
     * Unlike getAdditionalImages, entries are not checked as URLs. A null json or a missing key
     * gives an empty list.
     */
    public List<String> getVariantSwatches() {
        List<String> variantSwatches = Lists.newLinkedList();
        if (json != null) {
            JSONArray array = json.optJSONArray("VariantSwatchURLs");
            if (array == null) {
                variantSwatches = Lists.newArrayList();
            }
            else {
                for (int i = 0; i < array.length(); i++) {
                    variantSwatches.add(array.optString(i));
                }
            }

        }
        return variantSwatches;
    }

    public List<String> getVariantImages() {
        List<String> variantImages = Lists.newLinkedList();
        if (json != null) {
            JSONArray array = json.optJSONArray("VariantImageURLs");
            if (array == null) {
                variantImages = Lists.newArrayList();
            }
            else {
                for (int i = 0; i < array.length(); i++) {
                    variantImages.add(array.optString(i));
                }
            }

        }
        return variantImages;
    }

    /**
     * Reads only the JSON, and json must be non-null; a missing key gives an empty list.
     */
    public List<String> getEnhancedPLPVariantProductIDs() {
        JSONArray array = json.optJSONArray("VariantProductIDs");
        List<String> variants;
        if (array == null) {
            variants = Lists.newArrayList();
        }
        else {
            variants = Lists.newLinkedList();
            for (int i = 0; i < array.length(); i++) {
                variants.add(array.optString(i));
            }
        }
        return variants;
    }

    public void setSelectedPLPProductVariantID(String variant) {
        selectedPLPProductVariantID = variant;
    }

    public String getSelectedPLPProductVariantID() {
        return selectedPLPProductVariantID;
    }

    public void setSelectedPLPProductVariantColor(String variant) {
        selectedPLPProductVariantColor = variant;
    }

    public String getSelectedPLPProductVariantColor() {
        return selectedPLPProductVariantColor;
    }

    /**
     * Returns the colors listed under "VariantColors", or an empty list when absent.
     */
    public List<String> getEnhancedPLPVariantColors() {
        // As with the variant product ids, json must be non-null here.
        JSONArray array = json.optJSONArray("VariantColors");
        List<String> variants;
        if (array == null) {
            variants = Lists.newArrayList();
        }
        else {
            variants = Lists.newLinkedList();
            for (int i = 0; i < array.length(); i++) {
                variants.add(array.optString(i));
            }
        }
        return variants;
    }

    /**
     * Reads only the JSON "ProductURL", and json must be non-null; the productURL field is not
     * consulted.
     */
    public String getProductUrl() {
        return json.optString("ProductURL", "");
    }

    public String getDescription() {
        return (description != null) ? description : json != null ?
                json.optString("Description", "") : "";
    }

    /**
     * Returns the cached store or parses the JSON "store" value with Gson and caches it. For an
     * object value, getString gives its JSON text. A missing key leaves null, and null is not
     * cached, so the lookup repeats.
     */
    public Store getStore() {
        if (store != null) {
            return store;
        }
        try {
            if (json != null) {
                store = new Gson().fromJson(json.getString("store"), Store.class);
            }
        } catch (JSONException ignored) {
            // NOTE: We don't propagate exceptions for missing fields
        }
        return store;
    }

    /**
     * variantGroupID wins when set. Otherwise, with json present, the variantGroupId field is
     * overwritten by the JSON "variantGroupId" (null if absent) before "VariantGroupID" is tried.
     * The result is "" when none is found.
     */
    public String getVariantGroupId() {
        if (variantGroupID != null) {
            return variantGroupID;
        }
        if (json != null) {
            variantGroupId = json.optString("variantGroupId", null);
        }
        return variantGroupId != null ? variantGroupId :
                json != null ? json.optString("VariantGroupID", ""): "";
    }

	/**
	 * Reads whatever key the caller passes, and returns "" when the key is absent or json is null.
	 */
	public String getSizeGuideUrl(String key) {
        return json != null ? json.optString(key, "") : "";
    }

    public String getVideoUrl(String key) {
        return json != null ? json.optString(key, "") : "";
    }



    public Optional<String> getPrimaryCategory() {
        // The application primaryCategoryKey is used as the JSON key. If the key is empty, or json is
        // null, the result is an empty string and not absent.
        return (json != null && !CalvaFenApplication.getInstance().primaryCategoryKey.isEmpty()) ?
        Optional.fromNullable(json.optString(CalvaFenApplication.getInstance().primaryCategoryKey, "")) : Optional.fromNullable("");
    }


    /**
     * json must be non-null. "MerchantCategory" as text wins; an array value yields its JSON text.
     * "GoogleCategory" is the fallback, and the result is absent when both keys are missing.
     */
    public Optional<String> getCategory() {
        return Optional.fromNullable(json.optString("MerchantCategory", json.optString("GoogleCategory", null)));
    }

    /**
     * Only an array-valued "MerchantCategory" contributes entries, in array order. A string value
     * gives an empty list, unlike getCategory.
     */
    public List<String> getCategories() {
        List<String> categories = new ArrayList<>();
        if (json.optJSONArray("MerchantCategory") != null) {
            JSONArray array = json.optJSONArray("MerchantCategory");
            for (int i = 0; i < array.length(); i++) {
                try {
                    String category = array.getString(i);
                    categories.add(category);
                }catch (Exception ignored){}
            }
        }
        return categories;
    }

    /**
     * When json exists only its "Brand" key counts, and the brand field is ignored even if set.
     */
    public Optional<String> getBrand() {
        return json == null ? Optional.fromNullable(brand) : Optional.fromNullable(json.optString("Brand", null));
    }

    public String getAttrValue(String key) {
        return json != null ? json.optString(key, "") : "";
    }

    public String getDeeplink() {
        // Builds "<app package>://product/<product id>", using the JSON-first product id.
        return AppConfig.getAppPackage() + "://" + "product/" + getProductID();
    }

    public void setQuantity(int qty) { this.quantity = qty; }

    public BigDecimal getCartPriceBigDecimal() {
        return new BigDecimal(getCartPriceDouble());
    }

    /**
     * Example: adjustedPrice 30 with adjustedQuantity 3 gives 10. With adjustedQuantity 0 or 1,
     * adjustedPrice is used as is. Without an adjusted price the sales price is used.
     */
    public double getCartPriceDouble() {
        if (adjustedPrice != null) {
            return adjustedQuantity < 2 ? adjustedPrice.doubleValue() : (adjustedPrice.doubleValue() / adjustedQuantity);
        }

        return getSalesPriceDouble();
    }

    /**
     * With json present, only its "SalesPrice", then "ListPrice", then 0 are used, and the fields
     * are ignored. Without json, salesPrice, listPrice and price are tried in that order.
     */
    public double getSalesPriceDouble() {
        double salesPriceDouble = 0;
        if (json == null) {
            if (salesPrice != null) {
                salesPriceDouble = salesPrice.doubleValue();
            } else if (listPrice != null) {
                salesPriceDouble = listPrice.doubleValue();
            }else if (price != null) {
                salesPriceDouble = price;
            }
        }
        else {
            salesPriceDouble = json.optDouble("SalesPrice", json.optDouble("ListPrice", 0));
        }
        return salesPriceDouble;
    }

    /**
     * The list price: the JSON "ListPrice" or 0 when json exists. Without json, price is tried
     * before listPrice, the reverse of getSalesPriceDouble's order.
     */
    public double getPriceDouble() {
        double priceDouble = 0;
        if (json == null) {
            if (price != null) {
                priceDouble = price;
            } else if (listPrice != null) {
                priceDouble = listPrice.doubleValue();
            }
        }
        else {
            priceDouble = json.optDouble("ListPrice", 0);
        }
        return priceDouble;
    }

    public boolean hasDiscount() {
        // Compares formatted text, so differences below the displayed precision do not count. It
        // is false for a zero cart price and for gift cards, where both formatted prices are the
        // gift card total. Example: cart 15 and list 20 format differently, so the result is true.
        return !(BigDecimal.ZERO.compareTo(new BigDecimal(getCartPriceDouble())) == 0 || getFormattedCartPrice().equals(getFormattedPrice()));
    }

    public BigDecimal getPriceBigDecimal() {
        return new BigDecimal(getPriceDouble());
    }

    public String getPrice() {
        // Uses Double.toString, so a list price of 20 returns "20.0", unformatted and without
        // currency.
        return Double.toString(getPriceDouble());
    }

    public String getFormattedCartPrice() {
        // The formatted price getters all switch to the gift card total when custom attributes are
        // present, and otherwise format with decimals always shown.
        return hasProductCustomAttributes() ? getGiftCardPriceFormat() : getFormatted(getCartPriceDouble(), PriceDecimalMode.ALWAYS_SHOW);
    }
    public String getFormattedPrice() {
        return hasProductCustomAttributes() ? getGiftCardPriceFormat() : getFormatted(getPriceDouble(), PriceDecimalMode.ALWAYS_SHOW);
    }

    private String getFormattedSalesPrice() {
        return hasProductCustomAttributes() ? getGiftCardPriceFormat() : getFormatted(getSalesPriceDouble(), PriceDecimalMode.ALWAYS_SHOW);
    }

    public String getTotalPriceText() {
        // Multiplies the per-unit cart price by quantity before formatting: 12.5 with quantity 3
        // formats 37.5.
        return hasProductCustomAttributes() ? getGiftCardPriceFormat() : CurrencyFormatter.formatPriceWithMode(
                new BigDecimal(getCartPriceDouble() * this.quantity),
                CalvaFenApplication.getInstance().getCurrency(json),
                PriceDecimalMode.ALWAYS_SHOW);
    }

    /**
     * The currency comes from the application, based on this product's backing JSON.
     */
    public String getFormatted(Double price) {
        return CurrencyFormatter.formatPriceWithMode(new BigDecimal(price),
                    CalvaFenApplication.getInstance().getCurrency(json),
                    PriceDecimalMode.ALWAYS_SHOW);
    }

    public String getFormatted(Double price, PriceDecimalMode mode) {
        return CurrencyFormatter.formatPriceWithMode(new BigDecimal(price),
                CalvaFenApplication.getInstance().getCurrency(json), mode);
    }

    public String getFormatted(BigDecimal price) {
        return CurrencyFormatter.formatPriceWithMode(price,
                CalvaFenApplication.getInstance().getCurrency(json),
                PriceDecimalMode.ALWAYS_SHOW);
    }

    /**
     * @return The minimum price of a product within a variant group.
     */
    public double getMinVariantPrice() {
        // json must be non-null when the field is null; a missing key gives 0.
        return minVariantPrice == null ?
                json.optDouble("VariantMinPrice", 0) : minVariantPrice;
    }

    /**
     * @return The maximum price of a product within a variant group.
     */
    public double getMaxVariantPrice() {
        return maxVariantPrice == null ?
                json.optDouble("VariantMaxPrice", 0) : maxVariantPrice;
    }

    public Currency getCurrency() {
        return CalvaFenApplication.getInstance().getCurrency(json);
    }
    /**
     * Menu item ids that onMenuItemClick switches on.
     */
    private static final int WISHLIST_CMD_ID = 2;
    private static final int CART_CMD_ID = 1;

    /**
     * Inflates a list row without a parent, binds name, formatted sales price, image and an
     * optional promotion label, and wires the overflow popup. The popup is rebuilt on each click,
     * so its items reflect the cart and wishlist state at that moment.
     */
    public View renderAsWishlistItem(final Activity activity, final String source,
                                     final WishlistFragment.WishlistListener listener) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.list_item_product, null);

        TextView promoLargeText = (TextView) itemView.findViewById(R.id.promoLargeText);
        TextView promoSmallText = (TextView) itemView.findViewById(R.id.promoSmallText);
        NetworkImageView promoImage = (NetworkImageView) itemView.findViewById(R.id.promoImage);
        TextView hasPromo = (TextView) itemView.findViewById(R.id.hasPromo);

        promoLargeText.setText(getName());
        promoSmallText.setText(getFormattedSalesPrice());
        final ImageView overflowButton = (ImageView) itemView.findViewById(R.id.overflow);
        promoImage.setImageUrl(getImageUrl(), ApiClient.getImageLoader());

        // The promotion label is shown only when the JSON carries a "PromotionID"; otherwise the
        // view is hidden so no stale text shows.
        if (getJson() != null && getJson().has("PromotionID")) {
            Promotion promotion = new Promotion(getJson());
            hasPromo.setText(promotion.getTitle());
            hasPromo.setVisibility(View.VISIBLE);
        } else {
            hasPromo.setVisibility(View.GONE);
        }

        IconHelper.setIconTint(overflowButton, MobileConfigManager.getInstance().getConfig().getIosTintColor());
        overflowButton.setClickable(true);
        final Product2 product = this;
        overflowButton.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(v.getContext(), v);

            // The add-to-cart item is offered only when the cart does not already hold this
            // product id. Its label comes from the PDP layout config when one exists, else from
            // the default string.
            if (ShoppingCart.findProduct(product.getProductID(), null, false) == null) {
                if (price == null) {
                    price = product.getSalesPriceDouble();
                }
                if (MobileConfigManager.getInstance().getConfig().getPdpLayout() != null) {
                    popup.getMenu().add(0, CART_CMD_ID, 0, MobileConfigManager.getInstance().getConfig().getPdpLayout().getAddToCartButtonText());
                } else {
                    popup.getMenu().add(0, CART_CMD_ID, 0, R.string.ui_product_detail_add_to_cart_button);
                }
            }

            // The same menu id is used for both labels; the click handler rechecks membership to
            // decide between removing and adding.
            if (ProductsManager.getInstance().containsProduct(product.getProductID(), getVariantGroupId())) {
                popup.getMenu().add(0, WISHLIST_CMD_ID, 0, R.string.view_product_remove_from_wishlist_button);
            } else {
                popup.getMenu().add(0, WISHLIST_CMD_ID, 0, R.string.view_product_add_to_wishlist_button);
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean result = true;

                    QueuedTracker adobeTracker = CalvaFenApplication.getInstance().getAdobeAnalytics();
                    switch (item.getItemId()) {
                        case CART_CMD_ID:
                            // The product leaves the wishlist before the cart request is sent,
                            // whatever its result. The store id is read from the store field
                            // directly, so a store not yet parsed from the JSON yields "".
                            ProductsManager.getInstance().removeFromWishlist(product.getProductID(), adobeTracker);
                            String storeId = "";
                            if (product.store != null) storeId = product.store.getStoreId();
                            final String storeIdForTracking = storeId;
                            ShoppingCart.changeQuantity(product, 1, storeId, false, new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    this.handleCartResponse((CartResponse)response);
                                }

                                public void handleCartResponse(CartResponse response) {
                                    // A non-empty item list from the backend replaces the local
                                    // cart contents. An empty or missing list still shows a toast
                                    // but leaves the cart as is.
                                    if (response != null && response.getCartItemList() != null &&
                                            response.getCartItemList().size() > 0) {
                                        // Update the cart with the most recent data returned from the backend.
                                        ShoppingCart.setCartProducts(response.getCartItemList());

                                        Toast.makeText(activity.getApplicationContext(), (activity.getResources().getString(R.string.ui_product_detail_added_to_cart_msg, Product2.this.getName())), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity.getApplicationContext(), (activity.getResources().getString(R.string.ui_wishlist_product_detail_added_to_cart_msg)), Toast.LENGTH_SHORT).show();
                                    }
                                    // Track the event to our analytics providers
                                    if (product.getQuantity() == 0) {
                                        product.setQuantity(1);
                                    }
                                    new CartTracker().trackAddToCart(product, product.getQuantity(), storeIdForTracking, false, "WISHLIST", null);

                                    if (listener != null) {
                                        listener.onWishlistAction();
                                    }
                                }
                            }, new ApiCallback() {
                                @Override
                                public void onNetworkError(ApiResponse response) {
                                    Toast.makeText(activity.getApplicationContext(), (activity.getResources().getString(R.string.ui_misc_generic_err)), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onServiceError(ApiResponse response) {
                                    String title = response.getErrorMessage();
                                    String storeId = "";
                                    if (product.store != null) storeId = product.store.getStoreId();
                                    // For this specific server message the change is applied to the
                                    // local cart only, using the outer quantity field. A null error
                                    // message would throw here.
                                    if (title.equals("Method not implemented yet")) {
                                        CalvaFenApplication.getInstance().localCartOnly = true;
                                        ShoppingCart.setProductQuantity(product, quantity, storeId);
                                    } else {
                                        Toast.makeText(activity.getApplicationContext(), (response.getErrorMessage()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // Marked right after the request is sent, before any response arrives.
                            CalvaFenApplication.getInstance().accountDataChanged = true;
                            break;

                        case WISHLIST_CMD_ID:
                            // Membership is rechecked at click time. The removal toast appears
                            // only when removeFromWishlist reports success, while the listener is
                            // notified in both branches.
                            if (ProductsManager.getInstance().containsProduct(product.getProductID(), getVariantGroupId())) {
                                boolean removeResult = ProductsManager.getInstance().removeFromWishlist(product.getProductID(), adobeTracker);
                                if (removeResult) {
                                    Toaster.showToastMessage(activity.getString(R.string.ui_wishlist_removed_from_wishlist_msg, getName()));
                                }
                            } else {
                                ProductsManager.getInstance().addToWishlist(product, adobeTracker, source, activity, true, null);
                            }
                            if (listener != null) {
                                listener.onWishlistAction();
                            }
                            CalvaFenApplication.getInstance().accountDataChanged = true;
                            break;

                        default:
                            // Unknown item ids return false, so the click is not reported as
                            // handled.
                            result = false;
                            break;
                    }
                    return result;
                }
            });
            popup.show();
        });
        return itemView;
    }

    /**
     * Store reference parsed from the product's "store" JSON; hasStoreId treats null and "" alike
     * as missing.
     */
    public static class Store {
        @SerializedName("storeId")
        private String storeId;
        @SerializedName("name")
        private String name;

        public String getName() {
            return this.name;
        }
        public String getStoreId() {
            return this.storeId;
        }
        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }
        public boolean hasStoreId() {
            return storeId != null && !storeId.isEmpty();
        }
    }
}
