/*
 * Deserializes an object whose cardList key holds customer cards; the getter returns null when
 * absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetPreferredCardModel {
    @SerializedName("cardList")
    private List<CustomerCardModel> cardList;

    public List<CustomerCardModel> getCardList() {
        return cardList;
    }
}
