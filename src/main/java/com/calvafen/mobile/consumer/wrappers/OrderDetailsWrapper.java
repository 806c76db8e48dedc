/*
 * Gives read access to an order details model for display. Most getters pass values straight
 * through, while the status, payment card and shipping address getters add a fallback, an Optional
 * or a wrapper.
 */
package com.calvafen.mobile.consumer.wrappers;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderDetailsModel;

import java.math.BigDecimal;
import java.util.List;

/**
 * Helper wrapper for an {@link OrderDetailsModel}.
 */
@Deprecated
public class OrderDetailsWrapper {

    private final OrderDetailsModel order;

    public OrderDetailsWrapper(OrderDetailsModel order) {
        this.order = order;
    }

    public String getOrderId() {
        return order.getId();
    }

    public String getDisplayStatus() {
        // Prefers the readable status text and falls back to the raw status when that text is null
        // or empty; for example, text "" with status SHIPPED gives SHIPPED.
        return order.getOrderStatusText() != null && !order.getOrderStatusText().isEmpty() ? order.getOrderStatusText() : order.getStatus();
    }

    public String getCreationDate() {
        return order.getCreationDate();
    }

    public BigDecimal getProductSubtotal() {
        return order.getProductSubTotal();
    }

    public BigDecimal getTotal() {
        return order.getTotalAmount();
    }

    public BigDecimal getDiscount() {
        return order.getDiscount();
    }

    public BigDecimal getGiftWrapTotal() {
        return order.getGiftWrapTotal();
    }

    public BigDecimal getTaxSubtotal() {
        return order.getTaxSubTotal();
    }

    public BigDecimal getShippingSubtotal() {
        return order.getShippingSubTotal();
    }

    public String getShippingMethod() {
        return order.getShippingMethod();
    }

    public Optional<CustomerCardModel> getPaymentCard() {
        // Absent when the order has no payment card, so callers never receive null from this
        // getter.
        return order.getPaymentCard() != null ? Optional.of(order.getPaymentCard()) : Optional.<CustomerCardModel>absent();
    }

    public AddressWrapper getShippingAddress() {
        // Builds a new AddressWrapper on each call, so two results are different instances; they
        // still compare equal through AddressWrapper.equals on the model.
        return new AddressWrapper(order.getShippingAddress());
    }

    public List<Product2> getProducts() {
        // Reads through getModel rather than the field directly, but both refer to the same order.
        return getModel().getProductList();
    }

    public OrderDetailsModel getModel() {
        return order;
    }
}
