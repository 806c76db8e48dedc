package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.model.Product2;

import java.util.List;

public class UpdateCartRequest extends CreateCartRequest {
    /**
     * Wraps the method ID so it is serialised as a nested object under "shippingMethod".
     */
    private static class ShippingMethod {
        @SerializedName("shippingMethodId")
        private String shippingMethodId;
    }

    @SerializedName("storeId")

    private String storeId;

    @SerializedName("shippingMethod")
    private ShippingMethod shippingMethod;

    /**
     * Use the existing cart id.
     * @param customerId existing customer id
     * @param cartId existing cart id
     * @param promotionCodeList (Optional) list of promotion codes
     * @param oneTimePromotionCodesList (Optional) list of onetime promotion codes
     * @param giftCardItems (Optional) list of gift card numbers
     * @param cartProducts one or more products
     */
    public UpdateCartRequest(final String customerId,
                             final String cartId,
                             final List<String> promotionCodeList,
                             final List<String> oneTimePromotionCodesList,
                             final List<GiftCard> giftCardItems,
                             final List<Product2> cartProducts,
                             final CustomerAddressModel shippingAddress,
                             final String email,
                             final String shippingMethodId,
                             final String giftMessage) {

        super();

        this.customerId = customerId;
        this.cartId = cartId;
        // These addAll calls rely on the parent initialising the lists, and they throw if an
        // argument list is null.
        this.promotionCodes.addAll(promotionCodeList);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodesList);
        this.giftCardList.addAll(giftCardItems);
        this.cartItemList.addAll(cartProducts);
        this.email = email;
        // A null address or method ID keeps whatever value the parent constructor set.
        if (shippingAddress != null) {
            this.shippingAddress = shippingAddress;
        }
        // The ID is sent twice: as a flat field inherited from the parent and as a nested
        // shippingMethod object.
        if (shippingMethodId != null) {
            this.shippingMethodId = shippingMethodId;
            this.shippingMethod = new ShippingMethod();
            this.shippingMethod.shippingMethodId = shippingMethodId;
        }
        this.giftMessage = giftMessage;
        this.dollarRewards = ShoppingCart.getDollarRewards();

    }

    public void setStoreId(final String storeId) {
        this.storeId = storeId;
    }

    /**
     * Set customer groups
     * @param customerGroups list of String
     */
    @Override
    public void setCustomerGroups(final List<String> customerGroups) {
        this.customerGroups = customerGroups;
    }

    @Override
    public List<String> getCustomerGroups() {
        return customerGroups;
    }
}
