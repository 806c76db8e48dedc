/*
 * Callback that passes a single String value back to its caller.
 */
package com.calvafen.mobile.consumer.callbacks;

public interface StringCallback {
    void onValue(String value);
}
