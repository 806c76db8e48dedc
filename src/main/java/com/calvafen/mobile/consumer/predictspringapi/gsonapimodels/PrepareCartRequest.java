/*
 * Builds a cart-preparation request by passing its arguments to the CartRequest constructor in a
 * fixed positional order, with the remaining slots filled by null, false or Optional.absent(). The
 * second constructor leaves out payment data and delegates to the first with null, so both paths
 * reach the superclass through one call.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.model.Product2;

import java.util.List;

public class PrepareCartRequest extends CartRequest {

    public PrepareCartRequest(Optional<String> consumerSessionId,
                              Optional<String> fulfillmentMethodId,
                              Optional<String> fulfillmentType,
                              List<Product2> products,
                              Optional<CustomerAddressModel> address,
                              List<String> couponCodes,
                              List<String> promotionCodes,
                              List<GiftCard> giftCards,
                              String storeCode,
                              Optional<String> shippingMethod,
                              Optional<String> customerEmail,
                              PaymentDataModel paymentData) {
        // The argument order must match CartRequest's constructor exactly. The nullable
        // paymentData is wrapped with Optional.fromNullable, so a null payment becomes
        // Optional.absent(). The literal null, false and absent values fill superclass slots that
        // this request never sets.
        super(consumerSessionId,
                fulfillmentMethodId,
                fulfillmentType,
                products,
                Optional.fromNullable(paymentData),
                null,
                address,
                null,
                couponCodes,
                promotionCodes,
                giftCards,
                storeCode,
                shippingMethod,
                customerEmail,
                null,
                false,
                null,
                Optional.absent());
    }

    public PrepareCartRequest(Optional<String> consumerSessionId,
                              Optional<String> fulfillmentMethodId,
                              Optional<String> fulfillmentType,
                              List<Product2> products,
                              Optional<CustomerAddressModel> address,
                              List<String> couponCodes,
                              List<String> promotionCodes,
                              List<GiftCard> giftCards,
                              String storeCode,
                              Optional<String> shippingMethod,
                              Optional<String> customerEmail) {
        // Passing null relies on the fromNullable wrap in the other constructor, which turns it
        // into an absent payment.
        this(consumerSessionId, fulfillmentMethodId, fulfillmentType, products, address, couponCodes, promotionCodes, giftCards, storeCode, shippingMethod, customerEmail, null);


    }

}
