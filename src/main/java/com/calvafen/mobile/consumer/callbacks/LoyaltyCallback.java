/*
 * Callback a caller implements to receive a loaded LoyaltyResponse.
 */
package com.calvafen.mobile.consumer.callbacks;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;

public interface LoyaltyCallback {
    void onLoyaltyLoaded(LoyaltyResponse response);
}
