/*
 * Defines the analytics tracker contract: page views, events, product and order tracking, and
 * Android hooks for activities, intents, links and resume. QueuedTracker implements it by
 * forwarding to a delegate. Before a delegate exists, it keeps only page names and plain events.
 */
package com.calvafen.mobile.consumer.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface Tracker2 {


    void trackActivity(Activity activity);


    void trackIntent(Context context, Intent intent);


    void trackLink(Context context, String s);

    /**
     * Through QueuedTracker this is one of only two calls queued before a delegate exists.
     */
    void trackEvent(TrackingEvent trackingEvent);

    /**
     * Through QueuedTracker, calls made before a delegate exists are dropped, not queued.
     */
    void trackEventWithParams(TrackingEvent event, Map<Object, Object> params);

    void trackProductEvent(TrackingEvent event, Map<Object, Object> params, Product2 product, Product2 promotedFacet);

    void trackPage(String pageName);

    /**
     * QueuedTracker queues only the page name, so params sent before a delegate exists are lost.
     */
    void trackPageWithParams(String pageName, Map<Object, Object> params);

    void trackProducts(List<Product2> products);

    void trackProductsWithFlag(List<Product2> products, Boolean fromAndroidPay);
    
    /**
     * QueuedTracker passes the totals through in this order, so the three amounts must keep the
     * total, tax, shipping order.
     */
    void trackOrder(List<Product2> products, String orderID, BigDecimal total, BigDecimal tax, BigDecimal shipping, Boolean isGuest, CustomerAddressModel shippingAddress, String pickupStore);

    void resume();
}
