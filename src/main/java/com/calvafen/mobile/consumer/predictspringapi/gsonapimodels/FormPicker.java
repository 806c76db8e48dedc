/*
 * Describes a pick-list of a server-defined form: display values and their matching keys come from
 * Gson, and the layout attaches an EditText and records which entry the user chose. Missing
 * strings read as empty, a missing screen as "main", and missing lists as new empty lists.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FormPicker {

    @SerializedName("text")
    private String placeHolder;

    private transient EditText associatedEText;

    @SerializedName("objectName")
    private String jsonObject;

    @SerializedName("lType")
    private String lType;

    @SerializedName("listItems")
    private List<String> listValues;

    @SerializedName("listItemKeys")
    private List<String> listKeys;

    @SerializedName("screen")
    private String screenName;

    /**
     * Index into both the value and key lists of the chosen entry; -1, set by the constructor,
     * means nothing is chosen yet. It is not transient, so Gson also reads and writes it.
     */
    private int selectedIndex;

    public FormPicker() {
        selectedIndex = -1;
    }

    public String getPlaceHolder() {
        return placeHolder == null ? "" : placeHolder;
    }

    public void setAssociatedEText(EditText editTextInLayout) {
        associatedEText = editTextInLayout;
    }

    public EditText getAssociatedEText() {
        return associatedEText;
    }

    public String getObjectName() {
        return jsonObject == null ? "" : jsonObject;
    }

    public String getLType() {
        return lType == null ? "" : lType;
    }

    public String getScreenName() {
        return screenName == null ? "main" : screenName;
    }

    public List<String> getListValues() {
        // The empty list is built fresh on each call and not stored, so adding to it does not
        // change this picker.
        if (listValues == null) {
            return new ArrayList<>();
        }
        return listValues;
    }

    public List<String> getListKeys() {
        if (listKeys == null) {
            return new ArrayList<>();
        }
        return listKeys;
    }

    /**
     * No range check is made, so any int is kept as given, including one past the end of the
     * lists.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
