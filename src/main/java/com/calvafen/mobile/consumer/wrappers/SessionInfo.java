/*
 * Holds a session id with its lifetime and original login time, which Gson maps from the JSON keys
 * given in SerializedName. It also holds a current login time that starts equal to the original
 * and can be changed later.
 */
package com.calvafen.mobile.consumer.wrappers;

import com.google.gson.annotations.SerializedName;

public class SessionInfo {
    @SerializedName("id")
    private final String sessionId;

    @SerializedName("lifetimeInMillis")
    private final long lifetimeMillis;

    @SerializedName("loginTimeInMillis")
    private final long loginTimeMillis;

    /**
     * This field has no annotation, so Gson uses the field name as its key; only the constructor
     * initialises it from the login time.
     */
    private long currentLoginTimeMillis;

    public SessionInfo(String sessionId, long lifetimeMillis, long loginTimeMillis) {
        this.sessionId = sessionId;
        this.lifetimeMillis = lifetimeMillis;
        this.loginTimeMillis = loginTimeMillis;
        this.currentLoginTimeMillis = loginTimeMillis;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getLifetimeMillis() {
        return lifetimeMillis;
    }

    public long getCurrentLoginTimeMillis() {
        return currentLoginTimeMillis;
    }

    public void setCurrentLoginTimeMillis(long currentLoginTimeMillis) {
        this.currentLoginTimeMillis = currentLoginTimeMillis;
    }
}
