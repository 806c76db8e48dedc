/*
 * Gift card number, PIN and balance, held as a Gson model and sent inside HybridCheckoutRequest.
 * Getters and setters pass values through unchanged, with no null defaults.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class GiftCard {
    @SerializedName("cardNum")
    private String cardNum;

    @SerializedName("cardPin")
    private String cardPin;

    /**
     * BigDecimal keeps the balance exact, avoiding the rounding a double would bring.
     */
    @SerializedName("balance")
    private BigDecimal balance;

    public String getCardNum() {
        return cardNum;
    }

    public String getCardPin() {
        return cardPin;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setCardNum(String num) {
        cardNum = num;
    }

    public void setCardPin(String pin) {
        cardPin = pin;
    }

    public void setBalance(BigDecimal newBalance) {
        balance = newBalance;
    }
}
