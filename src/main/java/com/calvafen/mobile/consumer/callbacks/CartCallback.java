/*
 * Callback a caller implements to receive the CartResponse from a cart load.
 */
package com.calvafen.mobile.consumer.callbacks;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;

public interface CartCallback {
    void onCartLoaded(CartResponse response);
}
