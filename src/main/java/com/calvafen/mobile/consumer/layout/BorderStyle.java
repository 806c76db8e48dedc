/*
 * Two border options for layout styling: none or thin.
 */
package com.calvafen.mobile.consumer.layout;

public enum BorderStyle{
    NONE,
    THIN
}
