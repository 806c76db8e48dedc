/*
 * Gives the id, creation date and total of an order summary by passing each call straight to the
 * wrapped model, which getModel also returns.
 */
package com.calvafen.mobile.consumer.wrappers;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderSummaryModel;

import java.math.BigDecimal;

/**
 * Helper wrapper for an {@link OrderSummaryModel}.
 */
@Deprecated
public class OrderSummaryWrapper {

    private final OrderSummaryModel summary;

    public OrderSummaryWrapper(OrderSummaryModel summary) {
        this.summary = summary;
    }

    public String getOrderId() {
        return summary.getId();
    }

    public String getCreationDate() {
        return summary.getCreationDate();
    }

    /**
     * The total stays a BigDecimal, as it is in the model, so formatting is left to the caller.
     */
    public BigDecimal getTotal() {
        return summary.getTotalAmount();
    }

    public OrderSummaryModel getModel() {
        return summary;
    }
}
