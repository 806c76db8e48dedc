/*
 * Turns JSON strings that describe form elements into config objects for text fields, checkboxes,
 * buttons and spinners. Each parse method reads the string with the shared Gson instance into a
 * private mirror class whose @SerializedName fields match the JSON keys. It then copies those
 * values, sometimes renamed or inverted, into the matching builder or constructor. Keys absent
 * from the JSON leave booleans false, primitive numbers zero and objects null, so every flag
 * defaults to off. Button styles go through toStyleModel and toSuccessStyleModel.
 */
package com.calvafen.mobile.consumer.views.form;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.views.form.button.ButtonConfig;
import com.calvafen.mobile.consumer.views.form.button.StyleConfigModel;
import com.calvafen.mobile.consumer.views.form.button.SuccessStyleConfigModel;
import com.calvafen.mobile.consumer.views.form.checkbox.CheckboxConfig;
import com.calvafen.mobile.consumer.views.form.spinner.SpinnerConfig;
import com.calvafen.mobile.consumer.views.form.textfield.TextFieldConfig;

import java.util.LinkedHashMap;
import java.util.List;

/** Parses form field configurations from JSON.
 */
public class FormConfigParser {

    /**
     * Gson keeps no per-call state, so one instance serves every parse method.
     */
    private final Gson gson = new Gson();

    /**
     * Maps the inverse of the optional flag onto setRequired, so optional=true yields required=false.
     * twoStepField sets alphabet-only, and multiline always starts true.
     */
    public TextFieldConfig.TextFieldConfigBuilder parseTextField(String json) {

        TextFieldJson textFieldJson = gson.fromJson(json, TextFieldJson.class);
        // Returns the builder rather than a built config, so callers such as
        // parseTextFieldWithFlag can still change settings afterwards.
        return new TextFieldConfig.TextFieldConfigBuilder()
                .setField(textFieldJson.fieldName)
                .setRequired(!textFieldJson.optional)
                .setDataType(textFieldJson.dataType)
                .setInputType(textFieldJson.inputType)
                .setPassword(textFieldJson.isSecureEntry)
                .setPasswordToggle(textFieldJson.showSecureText)
                .setUsernameField(textFieldJson.psUsername)
                .setPasswordField(textFieldJson.psPassword)
                .setPhoneField(textFieldJson.psPhone)
                .setAlphabetOnly(textFieldJson.twoStepField)
                .setHint(textFieldJson.displayName)
                .setDefaultValue(textFieldJson.defaultValue)
                .setMultiline(true)
                .setQAnswerType(textFieldJson.qAnswerType)
                .setQAnswerKey(textFieldJson.optionId);
    }

    /**
     * Starts from parseTextField and then decides the multiline setting. For a plain field,
     * multiline is switched off whatever the JSON says. For a text-area question, the JSON length
     * becomes the max length, and the field stays multiline and gains a border.
     */
    public TextFieldConfig.TextFieldConfigBuilder parseTextFieldWithFlag(String json, boolean textAreaQuestion) {
        TextFieldConfig.TextFieldConfigBuilder builder = parseTextField(json);
        if (!textAreaQuestion) {
            builder.setMultiline(false);
        } else {
            // The builder does not expose the parsed JSON, so the string is read a second time to
            // reach length. Because length is an Integer, it is null when the key is absent.
            TextFieldJson question = gson.fromJson(json, TextFieldJson.class);
            builder.setMaxLength(question.length)
                    .setMultiline(true)
                    .setBordered(true);
        }
        return builder;
    }

    /**
     * Returns a finished CheckboxConfig. twoStepField marks the box disabled and the JSON default
     * key sets its initial checked state. optional is passed through unchanged here, unlike text
     * fields, where it is inverted.
     */
    public CheckboxConfig parseCheckbox(String json) {

        CheckboxJson checkboxJson = gson.fromJson(json, CheckboxJson.class);
        return new CheckboxConfig.Builder()
                .setKey(checkboxJson.fieldName)
                .setLabel(checkboxJson.displayName)
                .setOptional(checkboxJson.optional)
                .setDisabled(checkboxJson.twoStepField)
                .setCheckProfile(checkboxJson.psCheckProfile)
                .setChecked(checkboxJson.defaultValue)
                .build();
    }

    /**
     * Reads the action name case-insensitively by upper-casing it for valueOf, so "login" becomes
     * LOGIN. An unknown name throws IllegalArgumentException, which is swallowed. Because both
     * styles are converted after the action inside the same try, they then stay null as well.
     */
    public ButtonConfig parseButton(String json) {

        ButtonJson buttonJson = gson.fromJson(json, ButtonJson.class);
        ButtonConfig.Action action = null;
        StyleConfigModel defaultStyle = null;
        SuccessStyleConfigModel successStyle = null;
        if (buttonJson != null) {
            try {
                action = buttonJson.action != null ? ButtonConfig.Action.valueOf(buttonJson.action.toUpperCase()) : null;
                defaultStyle = toStyleModel(buttonJson.defaultButtonStyles);
                successStyle = toSuccessStyleModel(buttonJson.successButtonStyles);
            }
            catch (IllegalArgumentException ignore) {}
        }

        return new ButtonConfig(buttonJson.text,
                buttonJson.twoStepField,
                action,
                buttonJson.getLinkUrl(),
                defaultStyle,
                successStyle);
    }

    /**
     * Converts one style object, or returns null when that style key was absent. roundedCorners
     * feeds filled, underlinedTitle feeds outlined and borderWidth feeds scale. ButtonForm turns
     * these into a 2dp corner radius, an underline and a border stroke.
     */
    private StyleConfigModel toStyleModel(StyleJson styleJson) {
        StyleConfigModel styleModel = null;
        if (styleJson != null) {
            // The JSON bgColor is stored as the model's text colour and textColor as its
            // background colour. ButtonForm.resolveColors reads them crosswise, so in the end
            // bgColor fills the button and textColor colours its label. Each colour stays null
            // when its key is missing.
            styleModel = new StyleConfigModel.Builder()
                    .setType(styleJson.displayStyle)
                    .setFilled(styleJson.roundedCorners)
                    .setOutlined(styleJson.underlinedTitle)
                    .setScale(styleJson.borderWidth)
                    .setTextColor(styleJson.bgColor != null ? styleJson.bgColor.toAndroidColor() : null)
                    .setBackgroundColor(styleJson.textColor != null ? styleJson.textColor.toAndroidColor() : null)
                    .setBorderColor(styleJson.borderColor != null ? styleJson.borderColor.toAndroidColor() : null)
                    .build();
        }
        return styleModel;
    }

    /**
     * A success style JSON carries all the ordinary style keys plus two more. The same object is
     * therefore converted by toStyleModel first and then wrapped together with the icon flag and
     * the success text.
     */
    private SuccessStyleConfigModel toSuccessStyleModel(SuccessStyleJson styleJson) {
        SuccessStyleConfigModel styleModel = null;
        if (styleJson != null) {
            styleModel = new SuccessStyleConfigModel(
                    toStyleModel(styleJson),
                    styleJson.hasOnSuccessIcon,
                    styleJson.onSuccessText);
        }
        return styleModel;
    }

    /**
     * Builds the options in JSON order. Each entry uses the older key/value pair when both parts
     * are non-empty, otherwise selectedValue/label when both are non-empty, and is dropped
     * otherwise. A repeated key overwrites the earlier label but keeps the earlier position: a→A,
     * b→B, a→C gives a→C, b→B. A missing values array leaves options null rather than empty.
     */
    public SpinnerConfig parseSpinner(String json) {
        SpinnerJson spinnerJson = gson.fromJson(json, SpinnerJson.class);
        LinkedHashMap<String, String> options = null;
        if (spinnerJson.values != null) {
            options = new LinkedHashMap<>();
            for (SelectOption opt : spinnerJson.values) {
                if (!TextUtils.isEmpty(opt.key) && !TextUtils.isEmpty(opt.value)) {
                    options.put(opt.key, opt.value);
                }
                else if (!TextUtils.isEmpty(opt.selectedValue) && !TextUtils.isEmpty(opt.label)) {
                    options.put(opt.selectedValue, opt.label);
                }
            }
        }
        // The JSON default key becomes the profile key, not a preselected option.
        return new SpinnerConfig.Builder()
                .setKey(spinnerJson.fieldName)
                .setPlaceholder(spinnerJson.displayName)
                .setOptions(options)
                .setFormat(spinnerJson.dateFormat)
                .setOptional(spinnerJson.optional)
                .setProfileKey(spinnerJson.defaultValue)
                .build();
    }

    private class TextFieldJson {
        @SerializedName("field") private String fieldName;
        @SerializedName("display") private String displayName;
        @SerializedName("optional") private boolean optional;
        @SerializedName("dataType") private String dataType;
        @SerializedName("default") private String defaultValue;
        @SerializedName("inputType") private String inputType;
        @SerializedName("isSecureEntry") private boolean isSecureEntry;
        @SerializedName("showSecureText") private boolean showSecureText;
        @SerializedName("psUsername") private boolean psUsername;
        @SerializedName("psPassword") private boolean psPassword;
        @SerializedName("psPhone") private boolean psPhone;
        @SerializedName("twoStepField") private boolean twoStepField;
        /**
         * Integer rather than int, so a missing length (null) can be told apart from zero.
         */
        @SerializedName("length") private Integer length;
        @SerializedName("qAnswerType") private String qAnswerType;
        @SerializedName("optionId") private String optionId;
    }

    private static class CheckboxJson {
        @SerializedName("field") private String fieldName;
        @SerializedName("display") private String displayName;
        @SerializedName("optional") private boolean optional;
        @SerializedName("default") private boolean defaultValue;
        @SerializedName("twoStepField") private boolean twoStepField;
        @SerializedName("psCheckProfile") private boolean psCheckProfile;
    }

    private static class ButtonJson {
        @SerializedName("twoStepField") private boolean twoStepField;
        @SerializedName("text") private String text;
        @SerializedName("action") private String action;
        @SerializedName("actionURL") private String actionUrl;
        @SerializedName("deepLink") private String deepLink;
        @SerializedName("defaultButtonStyles") private StyleJson defaultButtonStyles;
        @SerializedName("successButtonStyles") private SuccessStyleJson successButtonStyles;

        /**
         * Prefers a non-empty deepLink, falls back to a non-empty actionURL and otherwise returns
         * an empty string, never null. For example, deepLink "" with actionURL "x" gives "x".
         */
        private String getLinkUrl() {
            return (deepLink != null && !deepLink.isEmpty()) ? deepLink : (actionUrl != null && !actionUrl.isEmpty()) ? actionUrl : "";
        }
    }

    private static class StyleJson {
        @SerializedName("displayStyle") private String displayStyle;
        @SerializedName("roundedCorners") private boolean roundedCorners;
        @SerializedName("underlinedTitle") private boolean underlinedTitle;
        @SerializedName("borderWidth") private double borderWidth;
        @SerializedName("bgColor") private ColorModel bgColor;
        @SerializedName("textColor") private ColorModel textColor;
        @SerializedName("borderColor") private ColorModel borderColor;
    }

    private static class SuccessStyleJson extends StyleJson {
        @SerializedName("hasOnSuccessIcon") private boolean hasOnSuccessIcon;
        @SerializedName("onSuccessText") private String onSuccessText;
    }

    private static class SelectOption {
        /**
         * key and value are the older option format. parseSpinner still accepts them and prefers
         * them when both are filled.
         */
        @Deprecated @SerializedName("key") private String key;
        @Deprecated @SerializedName("value") private String value;
        @SerializedName("selectedValue") private String selectedValue;
        @SerializedName("label") private String label;
    }

    private static class SpinnerJson {
        @SerializedName("field") private String fieldName;
        @SerializedName("display") private String displayName;
        @SerializedName("optional") private boolean optional;
        @SerializedName("values") private List<SelectOption> values;
        @SerializedName("dateFormat") private String dateFormat;
        @SerializedName("default") private String defaultValue;
    }

}
