/*
 * Callback that hands back a loaded list of OrderSummaryWrapper entries.
 */
package com.calvafen.mobile.consumer.callbacks;

import com.calvafen.mobile.consumer.wrappers.OrderSummaryWrapper;

import java.util.List;

public interface ListCallback {
    void onListLoaded(List<OrderSummaryWrapper> response);
}
