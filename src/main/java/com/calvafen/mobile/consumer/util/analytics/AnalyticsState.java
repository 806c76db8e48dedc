package com.calvafen.mobile.consumer.util.analytics;

/**
 * Analytics state shared across screens.
 */
public class AnalyticsState {
    /**
     * Set once an order has been placed in this process.
     */
    public static boolean placeOrdercomplete;
}
