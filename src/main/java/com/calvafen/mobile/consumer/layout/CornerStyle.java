/*
 * Two corner options for layout styling: sharp or rounded.
 */
package com.calvafen.mobile.consumer.layout;

public enum CornerStyle{
    SHARP,
    ROUNDED
}
