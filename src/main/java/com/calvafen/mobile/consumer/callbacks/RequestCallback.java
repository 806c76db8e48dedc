package com.calvafen.mobile.consumer.callbacks;

/**
 * Outcome callback with no payload: the result is reported through either onSuccess or onFailure.
 */
public interface RequestCallback {
    void onSuccess();
    void onFailure();
}
