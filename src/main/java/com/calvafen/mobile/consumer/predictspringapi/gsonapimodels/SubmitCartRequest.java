/*
 * Builds the cart request used at submission by passing the caller's values on to CartRequest,
 * wrapping some in Optionals and fixing two arguments.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.model.Product2;

import java.math.BigDecimal;
import java.util.List;

public class SubmitCartRequest extends CartRequest {

    public SubmitCartRequest(Optional<String> userId,
            final Optional<String> customerSession,
            final List<Product2> productList,
            final PaymentDataModel paymentDataModel,
            final Optional<CustomerAddressModel> billingAddress,
            final Optional<CustomerAddressModel> shippingAddress,
            final String shippingMethodId,
            final List<String> promotionCodeList,
            final List<String> oneTimePromotionCodeList,
            final List<GiftCard> giftCardItems,
            final String storeId,
            final Optional<String> customerEmail,
            final Optional<String> giftMessage,
            final BigDecimal grandTotal,
            final DeliverySlotModel deliverySlot,
            final Optional<String> deviceFingerprint) {

        // Optional.of throws NullPointerException on null, so paymentDataModel and grandTotal must
        // be non-null. A null shippingMethodId becomes absent. Whatever the caller passes, the
        // third argument is always null and the Boolean argument is always TRUE.
        super(userId,
        customerSession,
        null, productList,
        Optional.of(paymentDataModel),
        billingAddress,
        shippingAddress,
        Optional.fromNullable(shippingMethodId),
        promotionCodeList,
        oneTimePromotionCodeList,
        giftCardItems,
        storeId,
        customerEmail,
        giftMessage,
        Optional.of(grandTotal),
        Boolean.TRUE,
        deliverySlot,
        deviceFingerprint);
    }
}
