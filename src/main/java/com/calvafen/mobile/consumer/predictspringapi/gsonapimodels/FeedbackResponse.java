/*
 * Gson response reporting whether feedback was stored, along with the email tied to it, which is
 * exposed through Guava's Optional.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

public class FeedbackResponse {

    @SerializedName("email")
    private String email;

    @SerializedName("feedbackStored")
    private boolean feedbackStored;

    public Optional<String> getEmail() {
        return Optional.fromNullable(email);
    }

    /**
     * An absent Optional leaves the current email unchanged, so this setter can set the email but
     * never clear it.
     */
    public void setEmail(Optional<String> email) {
        if (email.isPresent()) {
            this.email = email.get();
        }
    }

    public boolean isFeedbackStored() {
        return feedbackStored;
    }

    public void setFeedbackStored(boolean feedbackStored) {
        this.feedbackStored = feedbackStored;
    }
}
