package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Border weight choices for a cell: a thin border or none.
 */
public enum CellBorderThickness {
    THIN,
    NONE;
}
