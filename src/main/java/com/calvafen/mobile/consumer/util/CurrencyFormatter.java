package com.calvafen.mobile.consumer.util;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PriceDecimalMode;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

public class CurrencyFormatter
{
    /**
     * Formats using the device locale's currency pattern, showing the currency's full fraction
     * digits.
     */
    public static String formatPrice(BigDecimal price, Currency currency)
    {
        return formatPriceWithMode(price, currency, PriceDecimalMode.ALWAYS_SHOW);
    }

    /**
     * HIDE_ZEROS drops the fraction digits only when they are all zero, so 12.00 shows as 12 and
     * 12.50 stays 12.50. A null price formats as zero. A null currency or mode throws.
     */
    public static String formatPriceWithMode(BigDecimal price, Currency currency, PriceDecimalMode priceDecimalMode)
    {
        NumberFormat format = NumberFormat.getCurrencyInstance();

        // Get the currency default fraction digits
        int fractionDigits = currency.getDefaultFractionDigits();

        // Set our currency
        format.setCurrency(currency);

        // Configure how we handle decimals in the price formatting
        switch(priceDecimalMode)
        {
            case HIDE_ZEROS:
                format.setMaximumFractionDigits(price == null || price.stripTrailingZeros().scale() <= 0 ? 0 : fractionDigits);
                break;

            case ALWAYS_SHOW:
            default:
                format.setMaximumFractionDigits(fractionDigits);
                break;
        }

        String stringFormattedPrice;
        if (price == null)
        {
            stringFormattedPrice = format.format(0.0);
        }
        else
        {
            stringFormattedPrice = format.format(price);
        }

        return stringFormattedPrice;
    }
}
