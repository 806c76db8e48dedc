/*
 * Maps three alignment names to Android Gravity constants; getAlignment returns the constant for
 * code that takes a gravity value.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.view.Gravity;

public enum Alignment {
    LEFT(Gravity.LEFT),
    RIGHT(Gravity.RIGHT),
    CENTER(Gravity.CENTER);

    private int alignment;

    Alignment(int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return alignment;
    }


}
