/*
 * Tests price formatting with the default locale pinned to US: whole prices keep two decimals,
 * HIDE_ZEROS drops ".00" but keeps other cents, and null prints as "$0.00".
 */
package com.calvafen.mobile.consumer.util;

import static org.junit.Assert.assertEquals;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PriceDecimalMode;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

import org.junit.Test;

public class CurrencyFormatterTest {
    private static final Currency USD = Currency.getInstance("USD");

    @Test
    public void decimalModes() {
        Locale previous = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            assertEquals("$12.50", CurrencyFormatter.formatPrice(new BigDecimal("12.5"), USD));
            assertEquals("$12.75", CurrencyFormatter.formatPriceWithMode(new BigDecimal("12.75"), USD, PriceDecimalMode.HIDE_ZEROS));
            assertEquals("$12", CurrencyFormatter.formatPriceWithMode(new BigDecimal("12.00"), USD, PriceDecimalMode.HIDE_ZEROS));
            assertEquals("$0.00", CurrencyFormatter.formatPrice(null, USD));
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            Locale.setDefault(previous);
        }
    }
}
