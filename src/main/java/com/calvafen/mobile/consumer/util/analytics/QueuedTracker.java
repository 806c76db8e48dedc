package com.calvafen.mobile.consumer.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.util.DebugLog;
import com.calvafen.mobile.consumer.util.analytics2.KeyFactory2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link Tracker2} which forwards to an {@link AnalyticsKeys2} delegate once one is available.
 * Until then, page views and events are kept in application wide queues, which are flushed
 * to the delegate as soon as it is set.
 */
public class QueuedTracker implements Tracker2 {
    private final String key;
    private Tracker2 delegate = null; // set below

    /**
     * Wraps a global application queue in a tracker.
     */
    public QueuedTracker(final String omnitureTrackingCode) {
        key = omnitureTrackingCode;
        resolveDelegate();
    }


    /**
     * Builds ";id;quantity;price" with the price at two decimals, e.g. ("A1", 2, 19.5) gives
     * ";A1;2;19.50" as formatDecimal pads to two places. The double goes through new
     * BigDecimal(double), so its exact binary value is what gets rounded.
     */
    public static String buildKey(String productId, int quantity, double price) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(";");
        keyBuilder.append(productId);
        keyBuilder.append(";");
        keyBuilder.append(quantity);
        keyBuilder.append(";");
        keyBuilder.append(AnalyticsKeys2.formatDecimal(new BigDecimal(price), 2));
        return keyBuilder.toString();
    }

    /**
     * Can be called again later; if the keys are still unavailable nothing changes and events keep
     * queueing. Each successful call replaces the delegate and flushes whatever is queued.
     */
    public void resolveDelegate() {
        AnalyticsKeys2 tracker = new AnalyticsKeys2(key, KeyFactory2.create(key));
        if (tracker.isActive()) {
            delegate = tracker;
            flushQueue();
        }
    }

    @Override
    public void trackPage(final String pageName) {
        trackPageWithParams(pageName, new HashMap<Object, Object>());
    }

    @Override
    public void trackPageWithParams(String pageName, Map<Object, Object> params) {
        DebugLog.log(pageName);
        if (delegate != null) {
            delegate.trackPageWithParams(pageName, params);
        } else {
            // The queue lives on the application object, so page views from any tracker instance
            // are kept until some instance gets a delegate. The params map is not queued and is
            // lost.
            CalvaFenApplication.getInstance().pendingPageNames.add(pageName);
        }
    }

    /*
     * Sends the event to the delegate, or queues it at application level until a delegate is set.
     */
    @Override
    public void trackEvent(final TrackingEvent trackingEvent) {
        if (delegate != null) {
            delegate.trackEvent(trackingEvent);
        } else {
            // Only plain events are queued; the params and product variants below are dropped
            // while there is no delegate.
            CalvaFenApplication.getInstance().trackingEvents.add(trackingEvent);
        }
    }

    @Override
    public void trackEventWithParams(TrackingEvent event, Map<Object, Object> params) {
        if (delegate != null) {
            delegate.trackEventWithParams(event, params);
        }
    }

    @Override
    public void trackProductEvent(TrackingEvent event, Map<Object, Object> params, Product2 product, Product2 promotedFacet) {
        if (delegate != null) {
            delegate.trackProductEvent(event, params, product, promotedFacet);
        }
    }

    @Override
    public void trackProducts(List<Product2> products) {
        if (delegate != null) {
            delegate.trackProducts(products);
        }
    }

    @Override
    public void trackProductsWithFlag(List<Product2> products, Boolean fromAndroidPay) {
        if (delegate != null) {
            delegate.trackProductsWithFlag(products, fromAndroidPay);
        }
    }

    @Override
    public void trackOrder(List<Product2> products, String orderID, BigDecimal total, BigDecimal tax, BigDecimal shipping, Boolean isGuest, CustomerAddressModel shippingAddress, String pickupStore) {
        if (delegate != null) {
            delegate.trackOrder(products, orderID, total, tax, shipping, isGuest, shippingAddress, pickupStore);
        }
    }


    /**
     * Pages are replayed before events, so the relative order between a queued page and a queued
     * event is not kept. Pages go through trackPage, which passes an empty params map.
     */
    private void flushQueue() {
        // Only handle the queue if we have a delegate
        for (String pageName : CalvaFenApplication.getInstance().pendingPageNames) {
            delegate.trackPage(pageName);
        }
        for (TrackingEvent trackingEvent : CalvaFenApplication.getInstance().trackingEvents) {
            delegate.trackEvent(trackingEvent);
        }

        // Clear the queue after we've forwarded the events
        CalvaFenApplication.getInstance().pendingPageNames.clear();
        // Clearing happens after both loops, so anything added to the queues during forwarding is
        // cleared without being sent.
        CalvaFenApplication.getInstance().trackingEvents.clear();
    }

    /**
     * {@see Tracker2#trackActivity(Activity)}
     */
    @Override
    public void trackActivity(final Activity activity) {
        // only do something if we have a delegate
        if (delegate != null) {
            delegate.trackActivity(activity);
        }
    }

    @Override
    public void resume() {
        // only do something if we have a delegate
        if (delegate != null) {
            delegate.resume();
        }
    }

    /**
     * {@see Tracker2#trackIntent(Context, Intent)}
     */
    @Override
    public void trackIntent(final Context context, final Intent intent) {
        // only do something if we have a delegate
        if (delegate != null) {
            delegate.trackIntent(context, intent);
        }
    }

    /**
     * {@see Tracker2#trackLink(Context, String)}
     */
    @Override
    public void trackLink(final Context context, final String url) {
        // only do something if we have a delegate
        if (delegate != null) {
            delegate.trackLink(context, url);
        }
    }
}
