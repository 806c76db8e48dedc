/*
 * Turns a deep link whose host is products into an intent for the multi-product screen. The
 * product IDs come from the path as one comma-separated string, and an optional promo code comes
 * from the ap query parameter.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Splitter;
import com.calvafen.mobile.consumer.ui.product.MultipleProductsActivity;

import java.util.List;

/**
 * Product deep link.
 *
 */
public class ProductsDeepLink extends DeepLinkRoute {

    private final String productIds;
    private final String promoCode;

    public ProductsDeepLink(Uri deepLink) {
        // The host check ignores case, so PRODUCTS also passes; any other host throws before any
        // field is read.
        if (!hostOf(deepLink).equalsIgnoreCase("products")) {
            throw new IllegalArgumentException("Resource type isn't products");
        }

        productIds = pathOf(deepLink);
        // A missing ap parameter becomes an empty string, so createIntent never passes a null
        // promo code.
        promoCode = (deepLink.getQueryParameter("ap") != null) ? deepLink.getQueryParameter("ap") : "";
        if (productIds == null) {
            throw new IllegalArgumentException("No product IDs");
        }
    }

    @Override
    public Intent createIntent(Context context) {
        return MultipleProductsActivity.createIntent(getProductIds(), context,promoCode);
    }

    @Override
    protected String getRouteName() {
        return "products/" + productIds;
    }

    public List<String> getProductIds() {
        // For an ID string of 12,34 this yields [12, 34]. An empty string yields a one-element
        // list holding an empty string.
        return Splitter.on(',').splitToList(productIds);
    }

}
