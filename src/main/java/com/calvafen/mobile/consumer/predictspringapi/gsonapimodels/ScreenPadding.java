/*
 * Enumerates two screen padding choices, DEFAULT and NONE.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum ScreenPadding {
    DEFAULT,
    NONE
}
