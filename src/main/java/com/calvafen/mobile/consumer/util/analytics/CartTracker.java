/*
 * Reports an add-to-cart action to the application's Adobe Analytics tracker. trackAddToCart fills
 * a parameter map, taking the product string from buildProductParams. It then wraps the product in
 * a PRODUCT TrackingEvent with the ADD_TO_CART action and hands both to trackProductEvent.
 */
package com.calvafen.mobile.consumer.util.analytics;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CartTracker {

    public void trackAddToCart(Product2 product, int selectedQuantity, String storeNumber, boolean shoppingWithStylist, String lookName, String pageType) {

        Map<Object, Object> paramsMap = new HashMap<Object, Object>();

        // Only merchant ids starting with "EXAMPLESTORE" get parameters; for any other merchant
        // the map stays empty and the event is sent without extras.
        if (AppConfig.getValue(AppConfig.ConfigKey.MERCHANT_ID).startsWith("EXAMPLESTORE")) {
            paramsMap.put(AnalyticsParam.PRODUCTS_TAG, buildProductParams(product, selectedQuantity, storeNumber, shoppingWithStylist, lookName));
            // The page name and the three category props are sent as empty strings, while the page
            // category value carries the caller's pageType.
            paramsMap.put(AnalyticsVariable.PAGENAME_VAR, "");
            paramsMap.put(AnalyticsParam.CATEGORY_PROP1, "");
            paramsMap.put(AnalyticsParam.CATEGORY_PROP2, "");
            paramsMap.put(AnalyticsParam.CATEGORY_PROP3, "");
            paramsMap.put(AnalyticsVariable.APP_TYPE_ORDER_CONFIRM, "app:ecommerce");
            paramsMap.put(AnalyticsParam.PAGE_CATEGORY_VALUE, pageType);
        }

        // lookName becomes the event's page name, the product ID its label and 0 its value; no
        // promoted facet is passed.
        CalvaFenApplication.getInstance().getAdobeAnalytics().trackProductEvent(new TrackingEvent(lookName, EventType.PRODUCT,
                AnalyticsEvent.ADD_TO_CART, product.getProductID(), 0), paramsMap, product, null);


    }

    /*
          Builds the product string ";id;quantity;price;;" followed by the fulfilment, price and look variables.
     */
    public String buildProductParams(Product2 product, int selectedQuantity, String storeNumber, boolean shoppingWithStylist, String lookName) {
        StringBuilder productString = new StringBuilder();

        // Example: product "A1", quantity 2, store "104", no discount, no stylist and no look
        // gives ";A1;2;<price>;;eVar56=pick up in store|eVar57=104|eVar63=full price".
        productString.append(";")
                .append(product.getProductID())
                .append(";")
                .append(selectedQuantity)
                .append(";")
                .append(AnalyticsKeys2.formatDecimal(new BigDecimal(product.getCartPriceDouble()), 2))
                .append(";;");

        // A null or empty store number means shipping, so eVar57 appears only for store pickup.
        if (storeNumber != null && !storeNumber.isEmpty()) {
            productString.append("eVar56=pick up in store|eVar57=").append(storeNumber);
        } else {
            productString.append("eVar56=ship to address");
        }

        // eVar56 is always written first, so each later variable can start with a pipe separator.
        if (product.hasDiscount()) {
            productString.append("|eVar63=marked down");
        } else {
            productString.append("|eVar63=full price");
        }

        // The stylist flag wins over lookName; with neither set, eVar66 and eVar220 are left out.
        if (shoppingWithStylist) {
            productString.append("|eVar66=chat_outfit");
            productString.append("|eVar220=Stylist Look");

        } else if (lookName != null && !lookName.isEmpty()) {
            productString.append("|eVar66=").append(lookName);
            productString.append("|eVar220=ES Look");
        }

        return productString.toString();
    }
}
