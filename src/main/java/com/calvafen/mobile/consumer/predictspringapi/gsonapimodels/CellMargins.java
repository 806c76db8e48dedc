package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Cell margin choices: the default, half of it, or none.
 */
public enum CellMargins {
    DEFAULT,
    HALF,
    NONE;
}
