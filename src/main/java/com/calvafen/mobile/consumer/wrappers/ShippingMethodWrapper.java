/*
 * Wraps a shipping method model and rejects invalid ones at construction with
 * IllegalArgumentException. It passes the name, price, tax and applied gift card total through,
 * and toString builds a display label.
 */
package com.calvafen.mobile.consumer.wrappers;

import com.google.common.base.Preconditions;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Helper class to deal with shipping method data.
 */
@Deprecated
public class ShippingMethodWrapper {
    private final ShippingMethodModel shippingMethod;

    public ShippingMethodWrapper(ShippingMethodModel shippingMethod) {
        Preconditions.checkArgument(shippingMethod.isValid());
        this.shippingMethod = shippingMethod;
    }

    public String getName() {
        return shippingMethod.getName();
    }

    public BigDecimal getPrice() {
        return shippingMethod.getPrice();
    }

    public BigDecimal getTax() {
        return shippingMethod.getTax();
    }

    public ShippingMethodModel getModel() {
        return shippingMethod;
    }

    public BigDecimal getGiftCardAppliedTotal() {
        return shippingMethod.getGiftCardAppliedTotal();
    }

    @Override
    public String toString() {
        // Renders the name followed by the price in parentheses, formatted in the app's currency.
        // Currency.getInstance throws IllegalArgumentException if the app's currency code is not
        // an ISO 4217 code.
        return String.format("%s (%s)", getName(), CurrencyFormatter.formatPrice(getPrice(), Currency.getInstance(CalvaFenApplication.getCurrencyCode())));
    }
}
