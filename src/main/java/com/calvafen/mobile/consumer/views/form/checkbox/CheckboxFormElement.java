/*
 * Shows one form checkbox configured from a CheckboxConfig and reports its answer as a
 * key-to-value map through the FormHost contract. A click marks the box as touched and pushes the
 * current values to the registered callback. getValues yields a map only once the box has been
 * touched or was configured as checked. The config is stored in the saved instance state so it
 * survives view recreation.
 */
package com.calvafen.mobile.consumer.views.form.checkbox;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.View;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.views.form.FormHost;

import java.util.HashMap;
import java.util.Map;

public class CheckboxFormElement extends AppCompatCheckBox implements FormHost {

    private static String superStateKey = "SUPER_STATE_KEY";

    private static String configKey = "CONFIG_KEY";

    private FormHost.ValuesCallback listener;

    private CheckboxConfig config;

    /**
     * Set on the first click and never cleared. Until then, a box that started unchecked reports
     * no values.
     */
    private boolean touched = false;

    public CheckboxFormElement(Context context, CheckboxConfig config, int textColor, int checkBackgroundColor,
                               @Nullable String customFont) {
        super(context);

        this.config = config;

        applyStyle(textColor, checkBackgroundColor, customFont);
    }

    private void applyStyle(int textColor, int checkBackgroundColor, @Nullable String customFont) {

        setText(this.config.getLabel());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setChecked(this.config.isChecked());
        setTextColor(textColor);

        // The custom font is applied only when the helper reports it could load it. Otherwise the
        // default typeface stays.
        if(TypefaceHelper.preload(getContext().getAssets(), customFont)) {
            setTypeface(TypefaceHelper.getTypeface(getContext().getAssets(), customFont), Typeface.NORMAL);
        }

        setBackgroundColor(checkBackgroundColor);
        setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.black));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                touched = true;
                if (listener != null) {
                    listener.onValuesReady(getValues());
                }
            }
        });
    }

    /**
     * Wraps the parent's state and the config in a Bundle under two fixed keys.
     * onRestoreInstanceState unwraps the same keys and hands any state that is not a Bundle
     * straight to the parent.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable(superStateKey, superState);
        dataBundle.putParcelable(configKey, this.config);
        return dataBundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.config = bundle.getParcelable(configKey);
            superState = bundle.getParcelable(superStateKey);
        }
        super.onRestoreInstanceState(superState);
    }

    @Override
    public void show() {
        this.setError(getContext().getString(R.string.form_element_required_error));
    }

    @Override
    public void hide() {
        this.setError(null);
    }

    public boolean isRequired() {
        return !this.config.isOptional();
    }

    @Override
    public boolean isValid() {
        // A required box is valid once getValues returns a map. That map always contains the key
        // entry, so a box that was clicked counts as valid even if it ends unchecked, because
        // false is still stored.
        return !isRequired() || (getValues() != null && !getValues().isEmpty());
    }

    @Override
    public Map<String, Object> getValues() {
        Map<String, Object> values = null;
        // Example: a touched, checked box whose config has checkProfile set yields {key: true,
        // "ps_checkProfile": key}. The same box left untouched and initially unchecked yields
        // null.
        if (touched || this.config.isChecked()) {
            values = new HashMap<>();
            values.put(this.config.getKey(), isChecked());
            if (config.isCheckProfile()) {
                values.put(getCheckProfileFieldKey(), this.config.getKey());
            }
        }
        return values;
    }

    public void setOnValueSetListener(FormHost.ValuesCallback listener) {
        this.listener = listener;
    }

    public static String getCheckProfileFieldKey() {
        return "ps_checkProfile";
    }
}
