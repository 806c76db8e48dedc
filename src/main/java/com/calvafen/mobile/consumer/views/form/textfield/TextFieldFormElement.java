/*
 * Builds and hosts one EditText inside a TextInputLayout from a TextFieldConfig, and acts as a
 * form element through FormHost. `initView` applies the config once, at construction: sizing,
 * prefilled text from the default value or a stored quiz answer, keyboard type, password masking,
 * length and emoji filters, font and background. Validation is split in two: `isValid` checks the
 * required and format rules without showing anything, `show` puts one error message on the
 * EditText, and `hide` clears it. `getValues` turns the current text into a map keyed by the
 * config's field name, converted by data type, plus marker entries for username, password and
 * phone fields. A registered ValuesCallback receives that map after every text change.
 */
package com.calvafen.mobile.consumer.views.form.textfield;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.Pair;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.util.DimensionUtils;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizHelper;
import com.calvafen.mobile.consumer.views.form.FormHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextFieldFormElement extends TextInputLayout implements FormHost {

    /**
     * When the config flags this field as username, password or phone, `getValues` adds these keys
     * and maps each one to this field's name rather than to the entered text.
     */
    public static String usernameKey = "ps_username";
    public static String passwordKey = "ps_password";
    private static String phoneKey = "ps_phone";
    /**
     * Bundle keys used to pair this view's config with the superclass state in
     * `onSaveInstanceState` and `onRestoreInstanceState`.
     */
    private static String superStateKey = "SUPER_STATE_KEY";
    private static String configKey = "CONFIG_KEY";

    private TextFieldConfig config;
    /**
     * Gathered during `initView` and applied once as an array. `setFilters` replaces whatever
     * filters the EditText had before.
     */
    private List<InputFilter> filters = new ArrayList<>();
    private EditText editText;
    private ValuesCallback valueSetListener;

    public TextFieldFormElement(final Context context, final TextFieldConfig config,
                                final int textColor, final int backgroundColor,
                                final String fontPath) {

        super(context);
        // The config must be assigned before `initView` runs, because every step there reads it.
        this.config = config;
        initView(textColor, backgroundColor, fontPath);
    }

    private void initView(final int textColor, final int backgroundColor, final String fontPath) {
        final int basePadding = 5;
        final int baseVerticalPadding = 2;
        // Converts 5 dp horizontal and 2 dp vertical padding to pixels, and applies the same
        // values to this layout and to the EditText.
        final int padding = ViewUtils.dpToPx(basePadding, getContext());
        final int paddingVertical = ViewUtils.dpToPx(baseVerticalPadding, getContext());
        setPadding(padding, paddingVertical, padding, paddingVertical);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        editText = new AppCompatEditText(getContext());

        int TEXT_SIZE_MIN_DP = 8;
        int TEXT_SIZE_MAX_DP = 20;
        int TEXT_SIZE_INTERVAL_DP = 1;
        int UNIT = TypedValue.COMPLEX_UNIT_SP;
        // Lets the text size scale between 8 and 20 in steps of 1. Despite the constant names, the
        // unit is sp because UNIT is `COMPLEX_UNIT_SP`.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(editText, TEXT_SIZE_MIN_DP, TEXT_SIZE_MAX_DP, TEXT_SIZE_INTERVAL_DP, UNIT);

        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setPadding(padding, paddingVertical, padding, paddingVertical);

        editText.setLayoutParams(params);

        if (config.isMultiline()) {
            final int minimumLines = 3;
            editText.setMinLines(minimumLines);
        } else {
            editText.setSingleLine(true);
        }

        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        // The default text first passes through `LoginHelper.replaceAccountPlaceholders`. A
        // non-empty stored quiz answer, set just below, then overwrites it, so a saved answer
        // takes precedence over the default.
        if (!TextUtils.isEmpty(config.getDefaultValue())) {
            String replacedDefault = LoginHelper.replaceAccountPlaceholders(config.getDefaultValue());
            editText.setText(replacedDefault);
        }

        // The returned text is dereferenced with `isEmpty` directly, and the lookup runs a second
        // time to fetch the text it sets.
        if (!QuizHelper.getAnswerText(config.getField(), CalvaFenApplication.getInstance().getQuizSnapshot()).isEmpty()) {
            editText.setText(QuizHelper.getAnswerText(config.getField(), CalvaFenApplication.getInstance().getQuizSnapshot()));
        }

        // Only when the secondary snapshot already holds an answer for this field, losing focus
        // copies the current text into that answer's custom text. Edits therefore reach the
        // snapshot on blur, not on each keystroke.
        if (QuizHelper.isAnswered(config.getField(), CalvaFenApplication.getInstance().getSecondaryQuizSnapshot())) {
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    CalvaFenApplication.getInstance().getSecondaryQuizSnapshot().getAnswers().
                            getAnswer(config.getField()).setCustomText(editText.getText().toString());
                }
            });
        }

        editText.setHint(config.getHint());
        // DEFAULT, and ALPHABET (which has no case here), leave the EditText's input type as
        // created.
        switch (config.getInputType()) {
            case DEFAULT:
                break;
            case PHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case EMAIL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case DECIMAL:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }

        // The password flags are OR-ed onto whatever the switch chose, so a NUMBER password keeps
        // the number class. The transformation method masks the text, and the no-suggestions flag
        // stops keyboard completions.
        if (config.isPassword()) {
            editText.setTransformationMethod(new PasswordTransformationMethod());
            editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        setPasswordVisibilityToggleEnabled(config.isPasswordToggle());
        // TextInputLayout adopts the added EditText as its input field, which is what the toggle
        // and counter act on.
        addView(editText);

        // For example, a cap of 50 shows a counter against 50 and adds a LengthFilter that refuses
        // characters beyond 50. A null or zero cap turns the counter off and adds no length
        // filter.
        if (config.getMaxLength() != null && config.getMaxLength() > 0) {
            setCounterMaxLength(config.getMaxLength());
            setCounterEnabled(true);
            filters.add(new InputFilter.LengthFilter(config.getMaxLength()));
        } else {
            setCounterEnabled(false);
        }

        if (!MobileConfigManager.getInstance().getConfig().isEmojiInputEnabled()) {
            filters.add(new CharacterTypeFilter());
        }

        // The filters are set only when at least one exists, so otherwise the EditText keeps its
        // own filters.
        if (filters.size() > 0) {
            editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
        }

        // Replaces the WRAP_CONTENT height set at the start of this method with MATCH_PARENT.
        setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Turns off the floating label, so the hint appears only as the EditText's own hint.
        setHintEnabled(false);
        editText.setTextColor(textColor);
        // The custom font is used only if preloading succeeds; otherwise the EditText keeps its
        // default typeface.
        if (TypefaceHelper.preload(getContext().getAssets(), fontPath)) {
            final Typeface tf = TypefaceHelper.getTypeface(getContext().getAssets(), fontPath);
            editText.setTypeface(tf, Typeface.NORMAL);
        }
        setBackgroundColor(backgroundColor);

        if (config.isBordered()) {
            editText.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.border_form_element));
        } else {
            editText.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.underline_form_element));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (valueSetListener != null) {
                    valueSetListener.onValuesReady(getValues());
                }
            }
        });
    }

    /**
     * Wraps the superclass state and the config in one Bundle. On restore, the config is replaced,
     * but `initView` does not run again, so the EditText keeps the settings it was built with.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle outState = new Bundle();
        outState.putParcelable(superStateKey, super.onSaveInstanceState());
        outState.putParcelable(configKey, config);
        return outState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle goes to the superclass unchanged.
        if (state instanceof  Bundle) {
            Bundle bundle = (Bundle) state;
            config = bundle.getParcelable(configKey);
            state = bundle.getParcelable(superStateKey);
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Sets at most one error, checking in order: empty text, then email, phone and alphabet
     * format, each only for its own input type. Empty text gets the required message even when the
     * field is optional. This method never clears an error; `hide` does.
     */
    @Override
    public void show() {
        Editable value = editText.getText();

        if(TextUtils.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.form_element_required_error));
        } else if(!AppConfig.isValidEmail(value) && config.getInputType() == TextFieldConfig.InputType.EMAIL) {
            editText.setError(getContext().getString(R.string.form_element_invalid_email_error));
        } else if (!DimensionUtils.isValidPhoneNumber(value.toString()) && config.getInputType() == TextFieldConfig.InputType.PHONE) {
            editText.setError(getContext().getString(R.string.form_element_invalid_phone_error));
        } else if (!isEmptyOrAlphabetic(value.toString()) && config.getInputType() == TextFieldConfig.InputType.ALPHABET){
            editText.setError(getContext().getString(R.string.form_element_invalid_alphabet_error));
        }
    }

    @Override
    public void hide() {
        editText.setError(null);
    }

    public boolean isOptional() {
        return !config.isRequired();
    }

    /**
     * Checks the required rule through `getValues`, then the format rules on the trimmed text.
     * Empty text passes every format check, so an optional empty field is valid. For example, a
     * required NUMBER field holding "abc" fails: the parse fails, the map comes back without the
     * field, and it is empty.
     */
    @Override
    public boolean isValid() {
        String value = editText.getText().toString().trim();
        boolean isValid;

        // The result is invalid only when the field is required and `getValues` returns null or an
        // empty map.
        isValid = !(!isOptional() && (getValues() == null || getValues().isEmpty()));

        if (isValid) {
            isValid = config.getInputType() != TextFieldConfig.InputType.EMAIL ||
                    isEmptyOrValidEmail(value);
        }

        if(isValid) {
            isValid = config.getInputType() != TextFieldConfig.InputType.PHONE ||
                    isEmptyOrValidPhone(value);
        }

        if(isValid) {
            isValid = config.getInputType() != TextFieldConfig.InputType.ALPHABET ||
                    isEmptyOrAlphabetic(value);
        }

        return isValid;
    }

    private boolean isEmptyOrValidEmail(String value) {
        return TextUtils.isEmpty(value) || AppConfig.isValidEmail((CharSequence) value);
    }

    private boolean isEmptyOrValidPhone(String value) {
        return TextUtils.isEmpty(value) || DimensionUtils.isValidPhoneNumber(value);
    }

    private boolean isEmptyOrAlphabetic(String value) {
        // Accepts only ASCII letters and spaces: "Ann Lee" passes, while "Zoë" or "R2" fail.
        return TextUtils.isEmpty(value) || value.matches("[a-zA-Z ]+");
    }

    /**
     * Returns null for empty text. Otherwise the value is trimmed and converted: " 42 " for NUMBER
     * gives 42, and "1.5" for DECIMAL gives 1.5. A failed parse leaves the field key out, but the
     * marker keys below are still added.
     */
    @Override
    public Map<String, Object> getValues() {
        final String value = editText.getText().toString();
        Map<String, Object> retVal = null;

        if (!TextUtils.isEmpty(value)) {
            final String trimmedValue = value.trim();
            retVal = new HashMap<>();

            switch (config.getDataType()) {
                case NUMBER:
                    try {
                        retVal.put(config.getField(), Integer.parseInt(trimmedValue));
                    } catch (NumberFormatException ex) { /*NOP*/}
                    break;
                case DECIMAL:
                    try {
                        retVal.put(config.getField(), Double.parseDouble(trimmedValue));
                    } catch (NumberFormatException ex) { /* NOP */ }
                    break;
                default:
                    // Reached for TEXT data. When `qAnswerType` is "text" in any case, the value
                    // becomes a Pair of `qAnswerKey` and the trimmed text.
                    if ("TEXT".equalsIgnoreCase(config.getQAnswerType())) {
                        retVal.put(config.getField(), new Pair<>(config.getQAnswerKey(), trimmedValue));
                    } else {
                        retVal.put(config.getField(), trimmedValue);
                    }
                    break;
            }

            if (config.isPasswordField()) {
                retVal.put(passwordKey, config.getField());
            }

            if (config.isPhoneField()) {
               retVal.put(phoneKey, config.getField());
            }

            if (config.isUsernameField()) {
                retVal.put(usernameKey, config.getField());
            }
        }
        return retVal;
    }

    public void setOnValueSetListener(ValuesCallback valueSetListener) {
        this.valueSetListener = valueSetListener;
    }

    /**
     * Returns the raw, untrimmed text, unlike `getValues`, which trims it.
     */
    public String getPassword() {
        return config.isPasswordField() ? editText.getText().toString() : null;
    }

    public String getUsername() {
        return config.isUsernameField() ? editText.getText().toString() : null;
    }

    public String getField() {
        return config.getField();
    }

    public String getqAnswerType() {
        return config.getQAnswerType();
    }

    public void clearText() {
        editText.setText("");
    }

    public static String getPsPhoneFieldKey() {
        return phoneKey;
    }

    /**
     * Assigns a generated id the first time, when the EditText has none (`getId() <= 0`). Later
     * calls return that same id.
     */
    public int getEdittextId() {
        if (editText.getId() <= 0) {
            editText.setId(generateViewId());
        }
        return editText.getId();
    }

    /**
     * Installed when the mobile config disables emoji input. It scans only the inserted range from
     * start to end.
     */
    private class CharacterTypeFilter implements InputFilter {

        @Override
        public CharSequence filter(final CharSequence charSequence,
                                   final int start,
                                   final int end,
                                   final Spanned spanned,
                                   final int dStart,
                                   final int dEnd) {
            // Returning null keeps the insertion as typed. Returning "" drops all of it, so
            // pasting "hi" followed by an emoji, or text containing "©", inserts nothing.
            CharSequence filtered = null;
            for (int i = start; i < end; i++) {
                // Get and validate character type
                final char c = charSequence.charAt(i);
                final int charType = Character.getType(c);

                // Reject the whole input on a surrogate or other-symbol char
                if (charType == Character.SURROGATE || charType == Character.OTHER_SYMBOL) {
                    filtered = "";
                    break;
                }
            }
            return filtered;
        }
    }

}
