/*
 * Describes one text input of a server-defined form, parsed by Gson, and carries the EditText and
 * password-visibility flag attached after parsing. Getters replace a missing value with an empty
 * string, except the text type, which defaults to "text", and the screen name, which defaults to
 * "main".
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

public class FormField {

    @SerializedName("fType")
    private String ftype;

    @SerializedName("placeHolder")
    private String placeHolder;

    @SerializedName("tType")
    private String tType;

    @SerializedName("optional")
    private boolean optional;

    /**
     * Gson skips transient fields, so this view link is never read from or written to JSON and
     * stays null until setAssociatedEText runs.
     */
    private transient EditText associatedEText;

    /**
     * Starts false, because Gson leaves transient fields at their Java default, and changes only
     * through setShowPassword.
     */
    private transient boolean showPassword;

    @SerializedName("objectName")
    private String jsonObject;

    @SerializedName("aType")
    private String aType;

    @SerializedName("screen")
    private String screenName;

    public String getFtype() {
        return ftype == null ? "" : ftype;
    }

    public String gettType() {
        return tType == null ? "text" : tType;
    }

    public String getPlaceHolder() {
        return placeHolder == null ? "" : placeHolder;
    }

    public boolean getOptional() {
        return optional;
    }

    public void setAssociatedEText(EditText editTextInLayout) {
        associatedEText = editTextInLayout;
    }

    public EditText getAssociatedEText() {
        return associatedEText;
    }

    public boolean getShowPassword() {
        return showPassword;
    }

    public void setShowPassword(boolean passwordShow) {
        showPassword = passwordShow;
    }

    public String getObjectName() {
        return jsonObject == null ? "" : jsonObject;
    }

    public String getAType() {
        return aType == null ? "" : aType;
    }

    public String getScreenName() {
        return screenName == null ? "main" : screenName;
    }
}
