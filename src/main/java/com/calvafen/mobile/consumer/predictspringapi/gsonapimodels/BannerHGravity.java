/*
 * Maps TOP and BOTTOM to Android's vertical Gravity constants, which getGravity returns for
 * placing a banner.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.view.Gravity;

public enum BannerHGravity {
    TOP(Gravity.TOP),
    BOTTOM(Gravity.BOTTOM);

    int gravity;

    BannerHGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
