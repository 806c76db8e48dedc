/*
 * Holds one cookie's key, value and domain as Gson fields, with plain getters and setters and no
 * checks, so any of them is null until it is parsed or set.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * One web cookie handed between the server and the web views.
 */
public class CookieModel {

    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    @SerializedName("domain")
    private String domain;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
