package com.calvafen.mobile.consumer.mobileconfig;

/**
 * Provides an event that is posted on the bus when the mobile config is loaded.
 */
public class MobileConfigLoadedEvent {
}
