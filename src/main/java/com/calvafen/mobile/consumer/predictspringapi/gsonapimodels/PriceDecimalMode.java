/*
 * Enumerates the two price decimal modes, ALWAYS_SHOW and HIDE_ZEROS.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum PriceDecimalMode {
    ALWAYS_SHOW,
    HIDE_ZEROS
}
