/*
 * Collects the consent flags a user chose during sign-up; SignUpRequest serializes it under its
 * "consents" key. Fields are written only through setters and nothing in the class reads them
 * back, so they serve as serialized output. Any flag not set stays false.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SignUpConsentsModel {

    @SerializedName("smsSignUp")
    private boolean smsSignUp;

    @SerializedName("newsLetterSignUp")
    private boolean newsLetterSignUp;

    @SerializedName("directMailSignUp")
    private boolean directMailSignUp;

    /**
     * Note the key spelling "phoneSignup", with a lower-case u unlike its neighbours; it must
     * match the server exactly.
     */
    @SerializedName("phoneSignup")
    private boolean phoneSignup;

    @SerializedName("agreeToTc")
    private boolean agreeToTc;

    @SerializedName("inStoreSignUp")
    private boolean inStoreSignUp;

    public void setSmsSignUp(boolean smsSignUp) {
        this.smsSignUp = smsSignUp;
    }

    public void setNewsLetterSignUp(boolean newsLetterSignUp) {
        this.newsLetterSignUp = newsLetterSignUp;
    }

    public void setDirectMailSignUp(boolean directMailSignUp) {
        this.directMailSignUp = directMailSignUp;
    }

    public void setPhoneSignup(boolean phoneSignup) {
        this.phoneSignup = phoneSignup;
    }

    public void setAgreeToTc(boolean agreeToTc) {
        this.agreeToTc = agreeToTc;
    }

    public void setInStoreSignUp(boolean inStoreSignUp) {
        this.inStoreSignUp = inStoreSignUp;
    }
}
