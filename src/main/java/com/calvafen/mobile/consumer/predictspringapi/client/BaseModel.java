/*
 * Base for client-side models that check their own validity; toString renders the subclass's
 * fields as JSON.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import com.google.gson.Gson;

public abstract class BaseModel {
    public abstract boolean isValid();

    /**
     * False if any argument is null; with no arguments it returns true.
     */
    protected final boolean notNull(Object... args) {
        for (Object arg : args) {
            if (arg == null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
