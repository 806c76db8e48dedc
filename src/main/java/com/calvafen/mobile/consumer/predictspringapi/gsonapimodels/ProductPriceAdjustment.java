/*
 * Mutable model that pairs a product id with an adjusted price and a quantity; it is filled either
 * by Gson through the empty constructor or through the setters.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ProductPriceAdjustment {

    @SerializedName("productId")
    private String productId;

    /**
     * BigDecimal keeps the adjusted price exact instead of rounding it to binary floating point.
     */
    @SerializedName("adjustedPrice")
    private BigDecimal adjustedPrice;

    /**
     * A primitive int, so it is 0 when the quantity key is missing.
     */
    @SerializedName("quantity")
    private int quantity;

    public ProductPriceAdjustment() {

    }

    public String getProductId() {
        return productId;
    }

    public BigDecimal getAdjustedPrice() {
        return adjustedPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setAdjustedPrice(BigDecimal adjustedPrice) {
        this.adjustedPrice = adjustedPrice;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
