/*
 * States returned by VariantSelector.getState, which tests them in this declared order.
 */
package com.calvafen.mobile.consumer.variants;

public enum VariantState {
    OPTIONS_UNSELECTED, VARIANTS_NOT_SET, TOO_MANY_MATCHES, VARIANT_SELECTED,
}
