package com.calvafen.mobile.consumer.mobileconfig;

/**
 * Enumerates possible mobile configuration loading states.
 */
public enum MobileConfigStatus {
    /** The configuration has loaded successfully. */
    LOADED,
    /** A request for the configuration is in flight. */
    REQUEST_IN_FLIGHT,
    /** Loading the configuration failed. */
    ERROR,
    /** no request for the configuration has been made yet. */
    NOT_REQUESTED_YET;
}
