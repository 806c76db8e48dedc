/*
 * Builds a cart entry on top of Product2 from ids, quantity, adjusted price and order item id.
 * Both spellings of the product id field and of the variant id field get the same value, so code
 * that reads either spelling sees it.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.calvafen.mobile.consumer.model.Product2;

import java.math.BigDecimal;

public class CartItemModel extends Product2 {

    public CartItemModel(String productId, String variantId, int quantity, BigDecimal adjustedPrice, String orderItemId) {
        super();
        this.productId = productId;
        this.productID = productId;
        setOrderItemId(orderItemId);
        setAdjustedPrice(adjustedPrice);
        this.variantGroupID = variantId;
        this.variantGroupId = variantId;

        this.quantity = quantity;
    }

}
