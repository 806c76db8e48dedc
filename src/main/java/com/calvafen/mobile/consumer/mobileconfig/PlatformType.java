/*
 * Enumerates six platform type constants, with no data or behavior.
 */
package com.calvafen.mobile.consumer.mobileconfig;

/**
 * Enumerates platform type values.
 */
public enum PlatformType {
    WEB,
    NATIVE,
    NATIVEHYBRID,
    HYBRID_CLIENT,
    HYBRID_BACKEND,
    NATIVE_LOGIN_HYBRID_BACKEND;
}
