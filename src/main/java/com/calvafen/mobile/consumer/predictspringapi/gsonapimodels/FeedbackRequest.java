/*
 * Gathers the feedback text, the sender's email and a device snapshot through setters, for Gson to
 * send under "device", "email" and "feedback"; any field left unset stays null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * App feedback with the sender's email and a snapshot of the device.
 */
public class FeedbackRequest {

    @SerializedName("device")
    private InstallationInformationModel device;

    @SerializedName("email")
    private String email;

    @SerializedName("feedback")
    private String feedback;

    public void setDevice(InstallationInformationModel device) {
        this.device = device;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
