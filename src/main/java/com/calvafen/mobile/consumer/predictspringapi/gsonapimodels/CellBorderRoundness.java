package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Corner style choices for a cell border: sharp or rounded.
 */
public enum CellBorderRoundness {
    SHARP,
    ROUNDED;
}
