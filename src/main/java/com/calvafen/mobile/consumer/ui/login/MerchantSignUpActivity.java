/*
 * Builds a sign-up form at run time from the sign-up layout in the loaded mobile config and sends
 * the entered values to the sign-up service. In two-step mode a short partial form is shown first;
 * depending on one chosen checkbox and on the service's answer, the screen is cleared and rebuilt
 * as the full form or as an account (password) form. Every submit validates its visible fields,
 * writes their values into the shared signUpParams map, nests that map into signUpJson and posts
 * it through LoginHelper. The response listener then finishes the activity, rebuilds the form, or
 * shows the service's error message.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FormCheckBox;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FormField;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FormPicker;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpResponse;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.ui.misc.DatePickerFragment;
import com.calvafen.mobile.consumer.ui.misc.LayoutActivityNoActionbar;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each form field and checkbox holds its own view, so the submit methods read input straight from
 * the layout models rather than from view ids.
 */
public class MerchantSignUpActivity extends BaseLoginActivity implements DatePickerFragment.DateSelectionListener {

    public static final AppLogger logger = new AppLogger(MerchantSignUpActivity.class);
    private TextView signUpButton;
    private TextView consentTextView;
    /**
     * Container that every generated field, picker and checkbox is added to; it is emptied before
     * the form switches to another step.
     */
    private LinearLayout dynamicLayout;
    /**
     * Read once in onCreate; the submit and setup methods rely on it being non-null, which the
     * config-loaded check guarantees.
     */
    private SignUpLayoutModel signUpLayout;
    /**
     * Tag returned by LoginHelper.signUp; onPause uses it to cancel the pending request.
     */
    private String requestTag = null;
    private boolean privacyPolicyAccepted = true;

    /**
     * Last date picked in any date field; it seeds the next date picker, so every date field
     * starts from the same date.
     */
    private Date selectedDate;

    /**
     * The date field whose tap opened the picker; onDateSelected writes into it.
     */
    private AppCompatEditText dateTargetField;

    /**
     * Checked state of each full-form checkbox, kept at the same index as fullCheckBoxes; it
     * starts as true because those boxes are created checked.
     */
    private List<Boolean> fullCheckBoxStates = new ArrayList<>();
    /**
     * Same as fullCheckBoxStates for the partial form; it starts as false because partial boxes
     * are created unchecked.
     */
    private List<Boolean> partialCheckBoxStates = new ArrayList<>();

    private String email = "";
    private String userId = "";

    /**
     * Each list below is kept in step with the order in which views were added for its form.
     */
    private List<FormField> fullFields = new ArrayList<>();
    private List<FormField> partialFields = new ArrayList<>();
    /**
     * Password-like fields held back from the partial step and shown only by setupAccountForm.
     */
    private List<FormField> accountFields = new ArrayList<>();
    private List<FormCheckBox> fullCheckBoxes = new ArrayList<>();
    private List<FormCheckBox> partialCheckBoxes = new ArrayList<>();
    /**
     * Index in partialCheckBoxes of the box whose cType equals the layout's partial sign-up check
     * field, or -1 when no such box exists.
     */
    private int partialSignUpCheckIndex = -1;

    /**
     * When true, createEditText copies text from the partial fields with the same ftype into each
     * new field.
     */
    private boolean prefillFields = false;

    /**
     * Raw map from a flat key, or from an objectName, to a String, Boolean or JSONObject. It is
     * never cleared, so values from earlier steps go into later requests.
     */
    private Map signUpParams = new HashMap();

    /**
     * Nested request body rebuilt from signUpParams by buildParamTree before each submit.
     */
    private JSONObject signUpJson = new JSONObject();

    /**
     * currentKey is scratch state for buildParamTree. objectName is the object that the userId
     * fallback writes into.
     */
    private String currentKey = "";
    private String objectName = "";

    /**
     * Read from the intent extra; when false, a successful sign-up finishes without opening the
     * main screen.
     */
    boolean shouldGoToMain = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bail out when the mobile config has not been loaded yet
        if (!MobileConfigManager.getInstance().isLoaded()) {
            Toaster.showToastResource(R.string.ui_misc_wait_for_mobile_config_problem_label);
            finish();
            return;
        }

        setContentView(R.layout.activity_login_merchant_sign_up);

        // Defaults to true when the extra is absent, for example with the one-argument
        // createIntent fallback.
        shouldGoToMain = getIntent().getBooleanExtra("EXTRA_SHOULD_GO_TO_MAIN", true);

        signUpLayout = MobileConfigManager.getInstance().getConfig().getSignUpLayout();

        bindViews();

        dynamicLayout = findViewById(R.id.dynamic_signup_layout);

        // The two-step layout starts with the partial form; otherwise the full form is built
        // directly.
        if (signUpLayout.isTwoStepSignUp()) {

            setupPartialForm();

        } else {

            setupFullForm();

        }

    }

    /**
     * Shows every field and checkbox whose screen name is not "main". Fields whose ftype or aType
     * is "password" go into accountFields instead of being shown.
     */
    private void setupPartialForm() {

        signUpButton.setText(signUpLayout.getContinueButtonText());

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPartialForm();
            }
        });

        for (FormField field : signUpLayout.getFields()) {
            if (!field.getScreenName().equals("main")) {
                // A non-empty objectName on a password-like field is kept so the userId fallback
                // at submit writes into the same object; with several such fields, the last one
                // wins.
                if (field.getFtype().equals("password") || field.getAType().equals("password")) {
                    accountFields.add(field);
                    if (!field.getObjectName().isEmpty()) {
                        objectName = field.getObjectName();
                    }
                } else {
                    AppCompatEditText textField = createEditText(field);
                    field.setAssociatedEText(textField);
                    partialFields.add(field);
                    dynamicLayout.addView(textField);
                }
            }
        }

        for (final FormCheckBox box : signUpLayout.getcBoxes()) {
            if (!box.getScreenName().equals("main")) {
                if (signUpLayout.getPartialSignUpCheckField().equals(box.getcType())) {
                    // The box is about to be appended, so the current size is its index.
                    partialSignUpCheckIndex = partialCheckBoxes.size();
                }
                final AppCompatCheckBox checkBox = createCheckBox(box, true);
                box.setAssociatedCheckBox(checkBox);
                // The state starts false to match createCheckBox(box, true), because the listener
                // only records later changes.
                partialCheckBoxStates.add(new Boolean(false));
                partialCheckBoxes.add(box);
                dynamicLayout.addView(checkBox);
                // Captured index of this box, used by the listener to update its entry in
                // partialCheckBoxStates.
                final int index = partialCheckBoxes.indexOf(box);
                checkBox.setBackgroundResource(0);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                        // Records the new state and clears the red border left by a failed submit.
                        if (index < partialCheckBoxStates.size()) partialCheckBoxStates.set(index, b);
                        checkBox.setBackgroundResource(0);
                    }
                });
            }
        }

    }

    /**
     * Shows the held-back password fields after the service reports an existing account. They are
     * also appended to partialFields so the alias check in submitAccountForm can find the field an
     * alias repeats.
     */
    private void setupAccountForm() {

        signUpButton.setText(signUpLayout.getSignUpButtonText());

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAccountForm();
            }
        });

        for (FormField field : accountFields) {
            AppCompatEditText textField = createEditText(field);
            field.setAssociatedEText(textField);
            dynamicLayout.addView(textField);
            partialFields.add(field);
        }

    }

    /**
     * Shows every field and checkbox not marked "partial", plus every picker. When it is reached
     * from the partial step, fields shared with that step are prefilled through prefillFields.
     */
    private void setupFullForm() {

        signUpButton.setText(signUpLayout.getSignUpButtonText());

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFullForm();
            }
        });

        for (final FormField field : signUpLayout.getFields()) {
            // A field shown in the partial step whose screen name is neither "main" nor "partial"
            // appears here again, with its earlier text copied in.
            if (!field.getScreenName().equals("partial")) {
                AppCompatEditText textField = createEditText(field);
                field.setAssociatedEText(textField);
                dynamicLayout.addView(textField);
                fullFields.add(field);
            }
        }

        for (final FormPicker picker : signUpLayout.getPickers()) {
            AppCompatSpinner dropDown = createPicker(picker);
            dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // i > 0 b/c we insert a choose option at index 0
                    //  when creating the picker
                    if (i > 0) {
                        // Maps the spinner position back to the picker's own list. For example,
                        // position 3 gives index 2, which is then used in listKeys at submit.
                        picker.setSelectedIndex(--i);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            dynamicLayout.addView(dropDown);
        }

        for (final FormCheckBox box : signUpLayout.getcBoxes()) {
            if (!box.getScreenName().equals("partial")) {
                final AppCompatCheckBox checkBox = createCheckBox(box, false);
                box.setAssociatedCheckBox(checkBox);
                // Starts as true to match createCheckBox(box, false), which leaves the box
                // checked.
                fullCheckBoxStates.add(new Boolean(true));
                fullCheckBoxes.add(box);
                dynamicLayout.addView(checkBox);
                final int index = fullCheckBoxes.indexOf(box);
                checkBox.setBackgroundResource(0);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                        if (index < fullCheckBoxStates.size()) fullCheckBoxStates.set(index, b);
                        checkBox.setBackgroundResource(0);
                    }
                });
            }
        }

        // The consent text is rendered as HTML only when the layout marks it as HTML.
        if (signUpLayout.isConsentHTML()) {
            //noinspection deprecation
            consentTextView.setText(Html.fromHtml(signUpLayout.getConsentText()));
        } else {
            consentTextView.setText(signUpLayout.getConsentText());
        }

    }

    /**
     * Validates the partial form and stores its values. It then either switches to the full form
     * or submits straight away, depending on the partial sign-up checkbox.
     */
    private void submitPartialForm() {

        // Reset so a value from an earlier attempt cannot satisfy the userId check below.
        userId = "";
        email = "";

        for (FormField field : partialFields) {

            // Only required fields are checked: they must be non-empty, a tType "email" must hold
            // a valid address, and an ftype containing "phone" needs at least 10 characters. The
            // first failing field gets a red border and the submit stops, but values from fields
            // before it are already in signUpParams.
            if (!field.getOptional()) {
                if (field.getAssociatedEText().getText().toString().isEmpty()
                        || (field.gettType().equals("email")
                        && !AppConfig.isValidEmail(field.getAssociatedEText().getText()))
                        || (field.getFtype().contains("phone")
                        && field.getAssociatedEText().getText().toString().length() < 10)
                        ) {
                    field.getAssociatedEText().setBackgroundResource(R.drawable.form_field_border);
                    return;
                }
            }

            if (!field.getAssociatedEText().toString().isEmpty()) {
                if (field.getFtype().equals("email")) {
                    email = field.getAssociatedEText().getText().toString();
                } else if (field.getFtype().equals("userId")) {
                    userId = field.getAssociatedEText().getText().toString();
                    // Marks the request as using an explicit user id instead of the email fallback
                    // below.
                    storeValue("USERID", "userIdType", field.getObjectName());
                } else if (field.getFtype().equals("password")) {
                    objectName = field.getObjectName();
                }

                // Date fields show the locally formatted date, so the text is parsed back and
                // stored in ISO form.
                if (field.gettType().equals("date")) {
                    Date date = CalvaFenApplication.getInstance().parseDate(field.getAssociatedEText().getText().toString());
                    storeValue(CalvaFenApplication.getInstance().formatIsoDate(date),
                            field.getFtype(),
                            field.getObjectName());
                } else {

                    storeValue(field.getAssociatedEText().getText().toString(),
                            field.getFtype(),
                            field.getObjectName());
                }
            }
        }

        // With no userId field, the email becomes the user id and userIdType is set to "EMAIL",
        // both inside the captured objectName object.
        if (userId.isEmpty()) {
            storeValue("EMAIL", "userIdType", objectName);
            storeValue(email, "userId", objectName);
            userId = email;
        }

        // i walks partialCheckBoxStates in step with partialCheckBoxes; a required box that is
        // unchecked stops the submit.
        int i = 0;
        for (FormCheckBox box : partialCheckBoxes) {
            if (!box.getOptional()) {
                if (!partialCheckBoxStates.get(i)) {
                    box.getAssociatedCheckBox().setBackgroundResource(R.drawable.form_field_border);
                    return;
                }
            }
            storeCheckBoxValue(box.getAssociatedCheckBox().isChecked(),
                    box.getcType(),
                    box.getObjectName());
            ++i;
        }

        // With no partial-check box, or with that box unchecked, the rest of the data is asked for
        // on the full form. Only a checked box sends the partial data on its own.
        if (partialSignUpCheckIndex == -1
                || (partialSignUpCheckIndex > -1
                && partialSignUpCheckIndex < partialCheckBoxStates.size()
                && !partialCheckBoxStates.get(partialSignUpCheckIndex))) {

            dynamicLayout.removeAllViews();
            prefillFields = true;
            setupFullForm();

        } else {
            buildParamTree();

            submitSignUp(signUpJson);
        }
    }

    /**
     * Every account field is required here, whether marked optional or not. Only password values
     * are stored; alias fields are just compared against the field they repeat.
     */
    private void submitAccountForm() {
        for (FormField field : accountFields) {
            if (field.getAssociatedEText().getText().toString().isEmpty()
                    || (field.gettType().equals("email")
                    && !AppConfig.isValidEmail(field.getAssociatedEText().getText()))
                    || (field.getFtype().contains("phone")
                    && field.getAssociatedEText().getText().toString().length() < 10)) {
                field.getAssociatedEText().requestFocus();
                field.getAssociatedEText().setBackgroundResource(R.drawable.form_field_border);
                return;
            }
            if (field.getFtype().equals("password")) {
                storeValue(field.getAssociatedEText().getText().toString(),
                        field.getFtype(),
                        field.getObjectName());
            }
            // An alias is compared with each field in partialFields whose ftype equals the alias's
            // aType. For example, an alias with aType "password" must equal the text of the
            // password field added by setupAccountForm.
            if (field.getFtype().equals("alias")) {
                // An alias field must repeat the value of the field it refers to
                for (FormField pField : partialFields) {
                    if (pField.getFtype().equals(field.getAType())) {
                        if (!field.getAssociatedEText().getText().toString().equals(pField.getAssociatedEText().getText().toString())) {
                            field.getAssociatedEText().requestFocus();
                            field.getAssociatedEText().setBackgroundResource(R.drawable.form_field_border);
                            return;
                        }
                    }
                }
            }
        }

        buildParamTree();

        submitSignUp(signUpJson);
    }

    /**
     * Validates the full form, focusing the first failing required field, then stores fields,
     * checkboxes and pickers before submitting.
     */
    private void submitFullForm() {

        // email is not reset here, so an address entered on the partial step can still feed the
        // userId fallback.
        userId = "";

        for (FormField field : fullFields) {
            if (!field.getOptional()) {
                if (field.getAssociatedEText().getText().toString().isEmpty()
                        || (field.gettType().equals("email")
                        && !AppConfig.isValidEmail(field.getAssociatedEText().getText()))
                        || (field.getFtype().contains("phone")
                        && field.getAssociatedEText().getText().toString().length() < 10)
                        ) {
                    field.getAssociatedEText().requestFocus();
                    field.getAssociatedEText().setBackgroundResource(R.drawable.form_field_border);
                    return;

                }
            }

            if (!field.getAssociatedEText().toString().isEmpty()) {
                if (field.getFtype().equals("email")) {
                    email = field.getAssociatedEText().getText().toString();
                } else if (field.getFtype().equals("userId")) {
                    userId = field.getAssociatedEText().getText().toString();
                    storeValue("USERID", "userIdType", field.getObjectName());
                } else if (field.getFtype().equals("password")) {
                    objectName = field.getObjectName();
                }

                if (field.gettType().equals("date")) {
                    Date date = CalvaFenApplication.getInstance().parseDate(field.getAssociatedEText().getText().toString());
                    storeValue(CalvaFenApplication.getInstance().formatIsoDate(date),
                            field.getFtype(),
                            field.getObjectName());
                } else {
                    storeValue(field.getAssociatedEText().getText().toString(),
                            field.getFtype(),
                            field.getObjectName());

                }
            }
        }

        if (userId.isEmpty()) {
            storeValue("EMAIL", "userIdType", objectName);
            storeValue(email, "userId", objectName);
            userId = email;
        }

        // A checkbox counts as failing when its tracked state is false; the stored value, however,
        // comes from the view's current checked state.
        int i = 0;
        for (FormCheckBox box : fullCheckBoxes) {
            if (!box.getOptional()) {
                if (!fullCheckBoxStates.get(i)) {
                    box.getAssociatedCheckBox().setBackgroundResource(R.drawable.form_field_border);
                    return;
                }
            }
            storeCheckBoxValue(box.getAssociatedCheckBox().isChecked(), box.getcType(), box.getObjectName());
            ++i;
        }

        // Pickers the user never moved keep their initial selected index and are skipped when it
        // is -1 or lower.
        for (final FormPicker picker : signUpLayout.getPickers()) {
            if (picker.getSelectedIndex() > -1) {
                storeValue(picker.getListKeys().get(picker.getSelectedIndex()),
                        picker.getLType(),
                        picker.getObjectName());
            }
        }

        buildParamTree();

        submitSignUp(signUpJson);
    }


    /**
     * Walks the map's keys in descending string order and folds them into signUpJson. A JSONObject
     * whose key is a prefix of the current key takes in the current object under the remaining
     * suffix, with dots removed. For example, with "profile" and "profile.address" both holding
     * objects, "profile.address" comes first and becomes the root. Then "profile" takes it under
     * the key "address". A plain key while currentKey is empty goes straight onto the root.
     * Otherwise the object so far is wrapped under currentKey next to the new key, and currentKey
     * is cleared.
     */
    private void buildParamTree() {
        signUpJson = new JSONObject();
        currentKey = "";
        // TreeMap sorts keys in natural String order. Its values are the same JSONObject instances
        // that signUpParams holds, so nesting writes into those objects.
        Map sortedParams = new TreeMap(signUpParams);

        Object[] paramKeys = new Object[sortedParams.size()];
        sortedParams.keySet().toArray(paramKeys);

        for (int i = paramKeys.length - 1; i > -1; i--) {
            String paramKey = (String) paramKeys[i];
            // The first object reached while the root is still empty becomes the root itself,
            // remembered through currentKey.
            if (!signUpJson.keys().hasNext()
                    && sortedParams.get(paramKey) instanceof JSONObject) {
                signUpJson = (JSONObject) sortedParams.get(paramKey);
                currentKey = paramKey;
            } else if (currentKey.startsWith(paramKey) && sortedParams.get(paramKey) instanceof JSONObject) {
                JSONObject obj = signUpJson;
                // Removes the parent key and every dot. For example, "profile.address" minus
                // "profile" gives ".address", which becomes "address".
                String key = currentKey.replace(paramKey, "").replace(".", "");
                currentKey = paramKey;
                signUpJson = ((JSONObject) sortedParams.get(paramKey));
                try {
                    signUpJson.put(key, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (!currentKey.equals(paramKey)) {
                if (currentKey.isEmpty()) {
                    String key = paramKey;
                    try {
                        signUpJson.put(key, sortedParams.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A sibling key arrived after a nested object, so the nested object moves
                    // under its own key in a new root next to the new value.
                    JSONObject old = signUpJson;
                    signUpJson = new JSONObject();
                    try {
                        signUpJson.put(currentKey, old);
                        signUpJson.put(paramKey, sortedParams.get(paramKey));
                        currentKey = "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Inserts the placeholder at position 0 of the picker's own value list, unless it is already
     * there. The item-selected listener relies on this offset.
     */
    private AppCompatSpinner createPicker(@NonNull final FormPicker picker) {

        // The spinner is given the same fixed height as the generated text fields.
        AppCompatSpinner spinner = new AppCompatSpinner(this);

        spinner.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                160));

        // The placeholder is inserted into the picker's own list, so the model's list itself
        // changes. The test compares references, so the insertion is skipped only when the same
        // placeholder object already sits at index 0.
        if (picker.getListValues().isEmpty()
                || picker.getListValues().get(0) != picker.getPlaceHolder()) {
            picker.getListValues().add(0, picker.getPlaceHolder());
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, picker.getListValues()) {
            @Override
            public boolean isEnabled(int position) {
                // The placeholder stays visible as the initial choice but cannot be picked from
                // the drop-down.
                return position != 0; // Disable the first item from Spinner
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * Builds one single-line input styled with the config's font. Its keyboard, focus and password
     * behaviour depend on the field's tType, and on ftype "alias" with aType "password".
     */
    private AppCompatEditText createEditText(final FormField field) {
        final AppCompatEditText editText = new AppCompatEditText(this);

        // Height 160 is passed to LayoutParams, which takes raw pixels.
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                160));
        editText.setHint(field.getPlaceHolder());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        editText.setMaxLines(1);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setClickable(true);
        editText.setTypeface(
                TypefaceHelper.getTypeface(
                        getAssets(),
                        MobileConfigManager.getInstance().getConfig().getAndroidFont()
                ),
                Typeface.NORMAL
        );

        // When several partial fields share the ftype, the last one's text is used.
        if (prefillFields) {
            for (FormField listField : partialFields) {
                if (listField.getFtype().equals(field.getFtype())) {
                    editText.setText(listField.getAssociatedEText().getText());
                }
            }
        }

        // Kept for the date picker, which needs the listener activity rather than the anonymous
        // click listener.
        final MerchantSignUpActivity activity = this;

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check to see if we were supposed to be a Date Picker. if so then display
                // the date picker dialog.
                if (field.gettType().equals("date")) {
                    // Remembered so onDateSelected knows which field to fill.
                    dateTargetField = editText;

                    DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(activity, selectedDate);

                    datePickerFragment.show(getFragmentManager(), "datePicker");

                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Any edit restores the standard background, clearing the red error border.
                editText.setBackgroundResource(R.drawable.abc_edit_text_material);
            }

            public void afterTextChanged(Editable s) {
            }

        });

        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index of the right drawable in the array returned by getCompoundDrawables.
                final int DRAWABLE_RIGHT = 2;

                boolean eventHandled = false;

                // The visibility toggle only reacts on fields with text, on the finger lifting,
                // when the raw touch x is at least the field's right edge minus the eye icon's
                // width.
                if (field.gettType().equals("password")
                        || field.getAType().equals("password")) {
                    if (!editText.getText().toString().isEmpty()) {

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Toggle password visibility when the right drawable is tapped
                            if (event.getRawX() >= (editText.getRight() - editText
                                    .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
                                    .width())) {
                                editText.requestFocus();

                                // Swaps between masked and plain text and the matching icon, and
                                // records the new state on the field so the next tap reverses it.
                                if (field.getShowPassword()) {
                                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_password_50, 0);
                                    field.setShowPassword(false);
                                } else {
                                    editText.setTransformationMethod(null);
                                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password_50, 0);
                                    field.setShowPassword(true);
                                }
                                // Returning true consumes the tap, so it does not also move the
                                // cursor.
                                eventHandled = true;
                            }

                        }
                    }
                }
                return eventHandled;
            }
        });

        switch (field.gettType()) {
            case "number":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "password":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_password_50, 0);
                field.setShowPassword(false);
                break;
            case "date":
                // No input type is set, so the text can only come from onDateSelected.
                editText.setFocusable(false);
                break;
            default:
                // Every other tType gets the no-suggestions flag.
                editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
        }
        // A confirm-password alias is masked and gets the same eye toggle as the password field it
        // repeats.
        if (field.getFtype().equals("alias") && field.getAType().equals("password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_password_50, 0);
            field.setShowPassword(false);
        }

        return editText;
    }

    /**
     * The box is created checked and then unchecked when isUnchecked is true. Callers keep their
     * state lists in step with this starting value.
     */
    private AppCompatCheckBox createCheckBox(FormCheckBox box, boolean isUnchecked) {

        AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
        checkBox.setText(box.getConsentText());
        checkBox.setChecked(true);
        checkBox.setTypeface(
                TypefaceHelper.getTypeface(
                        getAssets(),
                        MobileConfigManager.getInstance().getConfig().getAndroidFont()
                ),
                Typeface.NORMAL
        );

        if (isUnchecked) checkBox.setChecked(false);
        checkBox.setTextColor(Color.BLACK);
        return checkBox;
    }

    private void bindViews() {
        signUpButton = findViewById(R.id.sign_up);
        consentTextView = findViewById(R.id.tv_consent_text);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen cancels a pending sign-up, so its listener cannot rebuild or finish a
        // paused activity; the spinner is hidden because no answer will arrive.
        if (requestTag != null) {
            hideProgress();
            ApiClient.getRequestQueue().cancelAll(requestTag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a spinner left over from a request cancelled in onPause.
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Posts the request and keeps its tag for onPause. The response listener chooses the next step
     * from accountFound.
     */
    private void submitSignUp(JSONObject signUpJson) {

        showDefaultProgress();

        final BaseLoginActivity activity = this;

        requestTag = LoginHelper.signUp(
                signUpJson,
                new Response.Listener<SignUpResponse>() {
                    @Override
                    public void onResponse(SignUpResponse response) {
                        handleSignUpResponse(response);
                    }

                    public void handleSignUpResponse(SignUpResponse response) {
                        // A null accountFound means the account was created: the login response is
                        // applied, completion is tracked and submitSuccess finishes the activity.
                        if (response.getAccountFound() == null) {

                            LoginHelper.handleLoginResponse(response);

                            // ANALYTICS
                            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                                    new TrackingEvent("SIGN_UP",
                                            EventType.NAVIGATION,
                                            AnalyticsEvent.SIGN_UP_COMPLETE,
                                            "",
                                            0));
                            // END ANALYTICS
                            if (CalvaFenApplication.getInstance().isDataLoaded() && shouldGoToMain) {
                                LoginHelper.openMainActivity(activity);
                            }

                            submitSuccess();
                        } else {
                            hideProgress();
                            // false means no account exists yet, so the full form is shown with
                            // entered values prefilled. true means an account exists, so only the
                            // password fields are asked for.
                            if (!response.getAccountFound()) {
                                dynamicLayout.removeAllViews();
                                prefillFields = true;
                                setupFullForm();
                            } else {
                                dynamicLayout.removeAllViews();
                                setupAccountForm();
                            }
                        }
                    }
                },
                new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse response) {
                        hideProgress();
                        Toaster.showToastMessage(response.getErrorMessage());
                    }

                    @Override
                    public void onNetworkError(ApiResponse response) {
                        // Network failures are reported in the same way as service errors: hide
                        // the spinner and toast the message.
                        onServiceError(response);
                    }
                }
        );
    }

    /**
     * Finishes with RESULT_OK only when LoginHelper now holds an email. Otherwise a generic error
     * is shown and the user stays on the form.
     */
    public void submitSuccess() {
        hideProgress();

        if (LoginHelper.getEmail().isEmpty()) {
            Toaster.showDefaultError();
        } else {
            // ANALYTICS
            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                    new TrackingEvent("SIGN_UP",
                            EventType.NAVIGATION,
                            AnalyticsEvent.SIGN_UP,
                            LoginHelper.getEmail(),
                            0));
            // END ANALYTICS
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected String getScreenName() {
        return "SIGN_UP";
    }

    @Override
    protected int getTitleResId() {
        return R.string.ui_login_merchant_sign_up_title;
    }


    /**
     * Stores the checked state of the tapped view; the view passed in must be a CheckBox or the
     * cast throws.
     */
    public void privacyPolicyClicked(View view) {
        CheckBox checkbox = (CheckBox)view;
        privacyPolicyAccepted = checkbox.isChecked();
    }

    @Override
    public void onDateSelected(Date date) {
        // A date that arrives without a remembered target field is ignored, and selectedDate is
        // left unchanged.
        if (dateTargetField != null) {
            dateTargetField.setText(CalvaFenApplication.getInstance().formatDate(date));
            selectedDate = date;
        }
    }

    /**
     * With an empty objectName the value goes under key at the top level, and an empty key is
     * dropped. Otherwise it is merged into the JSONObject stored under objectName, created on
     * first use, where a repeated key overwrites the earlier value. The cast assumes any existing
     * entry under objectName is a JSONObject.
     */
    public void storeValue(String value, String key, String objectName) {
        if (objectName.isEmpty()) {
            if (!key.isEmpty()) {
                signUpParams.put(key, value);
            }
        } else {
            JSONObject object = new JSONObject();
            if (signUpParams.containsKey(objectName)) {
                object = ((JSONObject) signUpParams.get(objectName));
            }
            try {
                object.put(key, value);
                signUpParams.put(objectName, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same layout as storeValue but stores a Boolean. The existing object is looked up before the
     * objectName check, so an empty objectName still reads the entry under "".
     */
    public void storeCheckBoxValue(boolean value, String key, String objectName) {
        JSONObject object = new JSONObject();
        if (signUpParams.containsKey(objectName)) {
            object = ((JSONObject) signUpParams.get(objectName));
        }
        try {
            if (objectName.isEmpty()) {
                if (!key.isEmpty()) {
                    signUpParams.put(key, value);
                }
            } else {
                object.put(key, value);
                signUpParams.put(objectName, object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Falls back to this activity with no extra, so shouldGoToMain defaults to true.
     */
    public static Intent createIntent(Context context) {
        Intent intent = buildIntent(context, true);
        if (intent == null) {
            intent = new Intent(context, MerchantSignUpActivity.class);
        }
        return intent;
    }

    /**
     * Asks a configured layout screen not to go to main, but the plain fallback carries no extra,
     * so there it still defaults to true.
     */
    public static Intent createDefaultIntent(Context context) {
        Intent intent = buildIntent(context, false);
        if (intent == null) {
            intent = new Intent(context, MerchantSignUpActivity.class);
        }
        return intent;
    }

    /**
     * Only the fallback intent carries shouldGoToMain as an extra; the layout screen receives it
     * as an argument.
     */
    public static Intent createIntent(Context context, boolean shouldGoToMain) {
        Intent intent = buildIntent(context, shouldGoToMain);
        if (intent == null) {
            intent = new Intent(context, MerchantSignUpActivity.class);
            intent.putExtra("EXTRA_SHOULD_GO_TO_MAIN", shouldGoToMain);
        }
        return intent;
    }

    /**
     * Tracks the register page on every call. When the config names a sign-up layout id, it also
     * tracks the event and returns an intent for that layout screen. Otherwise it returns null,
     * and each caller falls back to this activity.
     */
    private static Intent buildIntent(Context context, boolean shouldGoToMain) {
        Intent intent = null;

        // ANALYTICS
        CalvaFenApplication.getInstance().getAdobeAnalytics().trackPage("Register:App");
        // END ANALYTICS

        MobileConfig config = MobileConfigManager.getInstance().getConfig();

        if (config != null && config.getSignUpLayoutId() != null) {

            // ANALYTICS
            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                    new TrackingEvent("LOGIN_OPTIONS",
                            EventType.NAVIGATION,
                            AnalyticsEvent.SIGN_UP,
                            null,
                            0));
            // END ANALYTICS

            intent = LayoutActivityNoActionbar.createIntent(
                    context,
                    config.getSignUpLayoutId(),
                    shouldGoToMain,
                    false);
        }

        return intent;
    }
}
