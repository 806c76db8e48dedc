/*
 * Describes one checkbox of a server-defined form, read by Gson, and links it to the checkbox view
 * built for it. String getters return an empty string instead of null, except the screen name,
 * which falls back to "main".
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.support.v7.widget.AppCompatCheckBox;

import com.google.gson.annotations.SerializedName;

public class FormCheckBox {

    @SerializedName("text")
    private String consentText;

    @SerializedName("cType")
    private String cType;

    @SerializedName("optional")
    private boolean optional;

    /**
     * Transient, so Gson neither reads nor writes it; the layout code sets it after the view is
     * built, and it is null until then.
     */
    private transient AppCompatCheckBox associatedCheckBox;

    @SerializedName("objectName")
    private String jsonObject;

    @SerializedName("screen")
    private String screenName;

    public String getConsentText() {
        return consentText == null ? "" : consentText;
    }

    public String getcType() {
        return cType == null ? "" : cType;
    }

    public boolean getOptional() { return optional; }

    public void setAssociatedCheckBox(AppCompatCheckBox checkBoxInLayout) {
        associatedCheckBox = checkBoxInLayout;
    }

    public AppCompatCheckBox getAssociatedCheckBox() {
        return associatedCheckBox;
    }

    public String getObjectName() {
        return jsonObject == null ? "" : jsonObject;
    }

    public String getScreenName() {
        return screenName == null ? "main" : screenName;
    }
}
