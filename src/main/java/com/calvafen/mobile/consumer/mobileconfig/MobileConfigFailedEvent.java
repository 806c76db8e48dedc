package com.calvafen.mobile.consumer.mobileconfig;

/**
 * Provides an event that is posted on the bus when loading of the mobile config fails.
 */
public class MobileConfigFailedEvent {
}
