/*
 * Gson-parsed login reply with these parts: session ID and lifetime, profile and loyalty data,
 * cart and wishlist products, saved addresses and cards, cookies, customer groups, and the active
 * mobile config as raw JSON. Getters treat a missing key in different ways. Some return null, some
 * wrap the value in a Guava Optional, and some substitute an empty list.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.model.Product2;

import java.util.List;

public class LoginResponse {

    @SerializedName("loginMessage")
    private String loginMessage;

    @SerializedName("incompleteProfile")
    private boolean incompleteProfile;

    @SerializedName("sessionId")
    private String sessionId;

    @SerializedName("sessionLifetime")
    private Long sessionLifetime;

    @SerializedName("profile")
    private CustomerProfileModel profile;

    @SerializedName("customerGroups")
    private List<String> customerGroups;

    @SerializedName("wishlistProductList")
    private List<Product2> wishListProducts;

    @SerializedName("loyaltyProfile")
    private LoyaltyProfileModel loyaltyProfile;

    @SerializedName("cartProductList")
    private List<Product2> cartProductList;

    @SerializedName("addressList")
    private List<CustomerAddressModel> addressList;

    @SerializedName("cardList")
    private List<CustomerCardModel> cardList;

    @SerializedName("cookieList")
    private List<CookieModel> cookieList;

    @SerializedName("profileUpdateDisabled")
    private Boolean profileUpdateDisabled;

    /**
     * Kept as a raw JsonObject, so the caller reads its contents instead of relying on Gson
     * binding.
     */
    @SerializedName("activeMobileConfig")
    private JsonObject mobileConfig;

    @SerializedName("updateLoyalty")
    private Boolean updateLoyalty;

    /**
     * Wishlist, login message and customer groups have no default and come back as null when the
     * key is absent.
     */
    public List<Product2> getWishListProducts() {
        return wishListProducts;
    }

    public String getLoginMessage() {
        return loginMessage;
    }

    public boolean isIncompleteProfile() {
        return incompleteProfile;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * This unboxes the Long, so call it only when the reply had sessionLifetime; a null throws
     * NullPointerException.
     */
    public long getSessionLifetime() {
        return sessionLifetime;
    }

    public Optional<CustomerProfileModel> getProfile() {
        return Optional.fromNullable(profile);
    }

    public Optional<LoyaltyProfileModel> getLoyaltyProfile() {
        return Optional.fromNullable(loyaltyProfile);
    }

    public Optional<List<Product2>> getCartProductList() {
        return Optional.fromNullable(cartProductList);
    }

    public JsonObject getMobileConfig() {
        return mobileConfig;
    }

    public List<CustomerAddressModel> getAddressList() {
        // Stores the empty list it creates, so later calls return that same list and any edits
        // stay, unlike getCookieList.
        if (addressList == null) addressList = Lists.newArrayList();
        return addressList;
    }

    public List<CustomerCardModel> getCardList() {
        if (cardList == null) cardList = Lists.newArrayList();
        return cardList;
    }

    public List<CookieModel> getCookieList() {
        // Returns a fresh empty list on each call without storing it, so adding to that list does
        // not change this response.
        return cookieList == null ? Lists.<CookieModel>newArrayList() : cookieList;
    }

    public List<String> getCustomerGroups() {
        return customerGroups;
    }

    public Boolean shouldUpdateLoyalty() {
        // A missing updateLoyalty counts as true; only an explicit false from the server returns
        // false.
        return updateLoyalty == null ? true : updateLoyalty;
    }
}
