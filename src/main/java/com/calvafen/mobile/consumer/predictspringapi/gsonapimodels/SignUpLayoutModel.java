/*
 * Describes a server-driven sign-up form: text fields, checkboxes, pickers, button labels and
 * consent text. Its getters replace missing values with defaults so a form can be built without
 * null checks: empty lists, empty strings, a fixed "CONTINUE" label, or a string resource for the
 * main button.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;

import java.util.ArrayList;
import java.util.List;

public class SignUpLayoutModel {

    @SerializedName("fields")
    private List<FormField> fields;

    @SerializedName("cBoxes")
    private List<FormCheckBox> cBoxes;

    /**
     * The JSON key is "lists", not "pickers".
     */
    @SerializedName("lists")
    private List<FormPicker> pickers;

    @SerializedName("sButtonText")
    private String signUpButtonText;

    @SerializedName("partialSButtonText")
    private String partialSignUpButtonText;

    @SerializedName("consentText")
    private String consentText;

    @SerializedName("consentLink")
    private String consentLink;

    /**
     * Filled from the "html" key.
     */
    @SerializedName("html")
    private boolean isConsentHTML;

    @SerializedName("twoStepSignUp")
    private boolean twoStepSignUp;

    @SerializedName("partialSignUpCheckField")
    private String partialSignUpCheckField;

    /**
     * When the key was absent this returns a new empty list on each call, so items added to it are
     * not kept; a parsed list is returned directly.
     */
    public List<FormField> getFields() {
        return fields == null ? new ArrayList<>() : fields;
    }

    public List<FormCheckBox> getcBoxes() {
        return cBoxes == null ? new ArrayList<>() : cBoxes;
    }

    public List<FormPicker> getPickers() {
        return pickers == null ? new ArrayList<>() : pickers;
    }

    /**
     * Falls back to a string resource looked up through the application instance, so that instance
     * must exist when this runs.
     */
    public String getSignUpButtonText() {
        return signUpButtonText == null ? CalvaFenApplication.getInstance().getString(R.string.ui_login_merchant_sign_up_continue_button)
                                        : signUpButtonText;
    }

    /**
     * Reads the partialSButtonText key and falls back to the literal "CONTINUE", which does not
     * come from resources.
     */
    public String getContinueButtonText() {
        return partialSignUpButtonText == null ? "CONTINUE" : partialSignUpButtonText;
    }

    public String getConsentText() {
        return consentText == null ? "" : consentText;
    }

    public String getConsentLink() {
        return consentLink == null ? "" : consentLink;
    }

    public boolean isConsentHTML() {
        return isConsentHTML;
    }

    public boolean isTwoStepSignUp() {
        return twoStepSignUp;
    }

    public String getPartialSignUpCheckField() {
        return partialSignUpCheckField == null ? "" : partialSignUpCheckField;
    }
}
