/*
 * Maps LEFT, RIGHT and CENTER to Gravity.START, END and CENTER_HORIZONTAL, so left and right
 * follow the layout direction rather than fixed screen sides.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.view.Gravity;

public enum BannerVGravity {
    LEFT(Gravity.START),
    RIGHT(Gravity.END),
    CENTER(Gravity.CENTER_HORIZONTAL);

    int gravity;

    BannerVGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
