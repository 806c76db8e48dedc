/*
 * Gson-parsed web cart: its products, a subtotal and discount held as BigDecimal so amounts keep
 * exact decimals, and a cart state string. Every getter returns the raw field, so any missing key
 * comes back as null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.model.Product2;

import java.math.BigDecimal;
import java.util.List;

public class GetWebCartResponse {

    @SerializedName("productList")
    private List<Product2> productList;

    @SerializedName("subTotal")
    private BigDecimal subTotal;

    @SerializedName("discount")
    private BigDecimal discount;

    @SerializedName("cartState")
    private String cartState;

    public List<Product2> getProductList() {
        return productList;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getCartState() {
        return cartState;
    }
}
