/*
 * Kinds of interaction a TrackingEvent can be tagged with.
 */
package com.calvafen.mobile.consumer.util.analytics;

/**
 * Type of interaction.
 */
public enum EventType {
    NAVIGATION, STORE, PRODUCT, EVENT, PROMOTION, ACCOUNT
}
