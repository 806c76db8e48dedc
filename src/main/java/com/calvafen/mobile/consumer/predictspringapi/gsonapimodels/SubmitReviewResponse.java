/*
 * Wraps the server's reviewSubmitted flag, which reads false when the key is missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SubmitReviewResponse {

    @SerializedName("reviewSubmitted")
    private boolean reviewSubmitted;

    public boolean getReviewSubmitted() {
        return reviewSubmitted;
    }
}
