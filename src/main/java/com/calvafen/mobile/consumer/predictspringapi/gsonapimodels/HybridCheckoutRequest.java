/*
 * Request body for starting a hybrid checkout: cart items, promotion codes and gift cards are
 * copied into lists this object owns, and a session ID and cookies can be added later. The
 * calculateDefaultTax flag is always sent as true because no code here changes it.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.model.Product2;

import java.util.ArrayList;
import java.util.List;

public class HybridCheckoutRequest {

    @SerializedName("cartItemList")
    private List<Product2> cartItemList = Lists.newArrayList();

    @SerializedName("promotionCodes")
    private final List<String> promotionCodes = Lists.newArrayList();

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList = Lists.newArrayList();

    @SerializedName("calculateDefaultTax")
    private boolean calculateDefaultTax = true;

    @SerializedName("cookieList")
    private List<CookieModel> cookieList;

    @SerializedName("sessionId")
    private String sessionId;

    public HybridCheckoutRequest(List<Product2> cartItems, List<String> promotions, List<GiftCard> giftCardList, String sessionId) {
        // addAll copies the elements, so later changes to the caller's lists do not reach this
        // request; a null list argument makes addAll throw NullPointerException.
        cartItemList.addAll(cartItems);
        promotionCodes.addAll(promotions);
        this.sessionId = sessionId;
        this.giftCardList.addAll(giftCardList);
    }

    public HybridCheckoutRequest(List<Product2> cartItems, List<String> promotions) {
        // Shorter form with no gift cards and a null session ID, which setSessionId can fill
        // later.
        this(cartItems, promotions, new ArrayList<GiftCard>(), null);
    }

    public void setCartItemList(List<Product2> cartItems) {
        // Unlike the constructor, this stores the caller's list itself, so later changes to that
        // list show up in the request.
        this.cartItemList = cartItems;
    }

    public void setSessionId(String id) {
        sessionId = id;
    }

    public void setCookieList(List<CookieModel> cookies) {
        this.cookieList = cookies;
    }

    public String getSessionId() {
        return sessionId;
    }
}
