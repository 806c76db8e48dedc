/*
 * Carries one shipping option from the API: id, name, price, tax, gift card total and currency
 * code. Its currency falls back to the app-wide code when the model's own code is missing or
 * rejected by java.util.Currency. Equality and hashing cover all seven fields.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

import java.math.BigDecimal;
import java.util.Currency;

public class ShippingMethodModel extends BaseModel {
    @SerializedName("shippingMethodId")
    private String shippingMethodId;

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private BigDecimal price;

    @SerializedName("tax")
    private BigDecimal tax;

    @SerializedName("taxCalculationDone")
    private boolean taxCalculationDone;

    @SerializedName("giftCardAppliedTotal")
    private BigDecimal giftCardAppliedTotal;

    @SerializedName("currencyCode")
    private String currencyCode;

    public String getShippingMethodId() {
        return shippingMethodId;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public boolean getTaxCalculationsDone() {
        return taxCalculationDone;
    }

    public BigDecimal getGiftCardAppliedTotal() {
        return giftCardAppliedTotal;
    }

    /**
     * Uses the model's code when present, otherwise the app's code; if Currency.getInstance
     * rejects the model's code (for example lower-case "usd"), it retries with the app's code, and
     * an exception from that retry is not caught.
     */
    public Currency getCurrencyCode() {
        String result = "";
        try {
            result = currencyCode != null ? currencyCode : CalvaFenApplication.getCurrencyCode();
            return Currency.getInstance(result);
        } catch (IllegalArgumentException e) {
            return Currency.getInstance(CalvaFenApplication.getCurrencyCode());
        }
    }

    @Override
    public boolean isValid() {
        return notNull(name, price, shippingMethodId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ShippingMethodModel that = (ShippingMethodModel) o;

        return taxCalculationDone == that.taxCalculationDone
                && (shippingMethodId != null ? shippingMethodId.equals(that.shippingMethodId)
                                             : that.shippingMethodId == null)
                && (name != null ? name.equals(that.name) : that.name == null)
                && (price != null ? price.equals(that.price) : that.price == null)
                && (tax != null ? tax.equals(that.tax) : that.tax == null)
                && (currencyCode != null ? currencyCode.equals(that.currencyCode) : that.currencyCode == null)
                && (giftCardAppliedTotal != null ? giftCardAppliedTotal.equals(that.giftCardAppliedTotal) : that.giftCardAppliedTotal == null);
    }

    @Override
    public int hashCode() {
        int result = shippingMethodId != null ? shippingMethodId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (tax != null ? tax.hashCode() : 0);
        result = 31 * result + (taxCalculationDone ? 1: 0);
        result = 31 * result + (currencyCode != null ? currencyCode.hashCode() : 0);
        result = 31 * result + (giftCardAppliedTotal != null ? giftCardAppliedTotal.hashCode() : 0);
        return result;
    }
}
