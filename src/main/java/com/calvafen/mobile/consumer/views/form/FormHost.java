/*
 * Declares what a form container offers: show, hide, validity and a string-keyed values map.
 */
package com.calvafen.mobile.consumer.views.form;

import java.util.Map;

public interface FormHost {

    void show();
    void hide();

    boolean isValid();
    Map<String, Object> getValues();

    public interface ValuesCallback {
        void onValuesReady(Map<String, Object> values);
    }
}
