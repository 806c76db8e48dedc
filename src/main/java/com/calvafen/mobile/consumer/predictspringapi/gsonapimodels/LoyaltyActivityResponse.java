/*
 * Gson binding for a response holding one "transactions" object, returned as parsed and null when
 * absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyActivityResponse {

    @SerializedName("transactions")
    private TransactionModel transactions;
    public TransactionModel getTransactions() { return transactions; }
}
