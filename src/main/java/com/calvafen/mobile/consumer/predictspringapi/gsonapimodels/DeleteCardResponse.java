/*
 * Gson response carrying CustomerCardModel entries under "cardList"; the getter returns null when
 * that key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteCardResponse {

    @SerializedName("cardList")
    private List<CustomerCardModel> cardList;

    public List<CustomerCardModel> getCardList() {
        return cardList;
    }

    public void setCardList(List<CustomerCardModel> cardList) {
        this.cardList = cardList;
    }
}
