/*
 * Callback a caller implements to receive a loaded OrderDetailsWrapper.
 */
package com.calvafen.mobile.consumer.callbacks;

import com.calvafen.mobile.consumer.wrappers.OrderDetailsWrapper;

public interface ModelCallback {
    void onModelLoaded(OrderDetailsWrapper response);
}
