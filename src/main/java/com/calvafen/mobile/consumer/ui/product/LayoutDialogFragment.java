/*
 * Builds a full-screen dialog form at run time from a JSON array of field descriptors, pre-fills
 * text fields from earlier answers, and passes the entered values back to the host activity.
 * newInstance stores the layout JSON and the answered fields, serialized with Gson, in the
 * arguments. onViewCreated parses both and adds one form element per descriptor to the bound
 * layout, with a 5 dp spacer after each. The formElements list is filled there and read by
 * onClickSave, which validates every element and calls the listener and dismisses only when none
 * fails. The host activity must implement Listener, or onAttach throws.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.views.form.FormConfigParser;
import com.calvafen.mobile.consumer.views.form.FormHost;
import com.calvafen.mobile.consumer.views.form.spinner.SpinnerFormElement;
import com.calvafen.mobile.consumer.views.form.textfield.TextFieldFormElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutDialogFragment extends DialogFragment {

    /**
     * These are the argument keys for the raw layout JSON array and for the Gson-serialized
     * answered fields.
     */
    private static final String LAYOUT_JSON_KEY = "LAYOUT_JSON_KEY";
    private static final String ANSWERED_FIELDS_KEY = "ANSWERED_FIELDS_KEY";

    @BindView(R.id.dialog_layout_ll)
    LinearLayout layout;

    /**
     * Filled in display order by onViewCreated, with one entry per descriptor; onClickSave walks
     * it to validate and collect values.
     */
    private List<FormHost> formElements = new ArrayList<>();
    /**
     * The hosting activity, cast in onAttach; onClickSave reports saved fields through it.
     */
    private Listener listener;

    /**
     * answeredFields may be null: Gson writes it as the literal null, which reads back as null in
     * onViewCreated, so no text field is pre-filled.
     */
    public static LayoutDialogFragment newInstance(String layout, Product2.CustomField[] answeredFields) {
        Bundle bundle = new Bundle();
        bundle.putString(LAYOUT_JSON_KEY, layout);
        bundle.putString(ANSWERED_FIELDS_KEY, new Gson().toJson(answeredFields));
        LayoutDialogFragment fragment = new LayoutDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here at attach time lets onClickSave call listener without a check.
        if (!(getActivity() instanceof Listener)) {
            throw new IllegalStateException("activity must implement listener");
        }
        listener = (Listener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_layout_fragment, container);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MobileConfig mobileConfig = MobileConfigManager.getInstance().getConfig();

        // Each array element must be a JSON object with a string dataType; getAsJsonObject and
        // getAsString are called on it unguarded.
        JsonArray json = new Gson().fromJson(this.getArguments().getString(LAYOUT_JSON_KEY), JsonArray.class);
        Product2.CustomField[] answeredFields = new Gson().fromJson(this.getArguments().getString(ANSWERED_FIELDS_KEY, ""), Product2.CustomField[].class);
        // i counts descriptors so the text-field parser is told which one is last: with 3
        // elements, only i == 2 passes true.
        int i = 0;
        for (JsonElement element : json) {
            final String elementJson = element.getAsJsonObject().toString();

            final FormHost formHost;
            // A dataType of SELECTOR in any letter case becomes a spinner; any other value becomes
            // a text field.
            if ("SELECTOR".equalsIgnoreCase(element.getAsJsonObject().get("dataType").getAsString())) {
                SpinnerFormElement formElement = new SpinnerFormElement(getActivity(), new FormConfigParser().parseSpinner(elementJson), mobileConfig.getLayoutBackgroundColor());
                formHost = formElement;
            } else {
                TextFieldFormElement formElement = new TextFieldFormElement(getActivity(),
                                                                            new FormConfigParser().parseTextFieldWithFlag(elementJson, i == json.size() - 1).build(),
                                                                            Color.BLACK,
                                                                            mobileConfig.getLayoutBackgroundColor(),
                                                                            mobileConfig.getAndroidLayoutCellDisplayTextFont());
                // Pre-filling matches the element's field name against each answer name, ignoring
                // case; if several answers share a name, the last one wins because each match
                // overwrites the text.
                if (answeredFields != null) {
                    for (Product2.CustomField answeredField : answeredFields) {
                        if (formElement.getField().equalsIgnoreCase(answeredField.getName()) && formElement.getEditText() != null) {
                            formElement.getEditText().setText(answeredField.getValue());
                        }
                    }
                }
                formHost = formElement;
            }

            // The element is both recorded for validation and added as a view, so the cast throws
            // for any FormHost that is not a View.
            formElements.add(formHost);
            layout.addView((View) formHost);

            // A 5 dp spacer follows every element, including the last one.
            Space space = new Space(getActivity());
            space.setLayoutParams(new ViewGroup.LayoutParams(0, ViewUtils.dpToPx(5, getActivity())));
            layout.addView(space);

            i++;
        }

        // Styling runs after all elements are added, so the styler also reaches the new form
        // views.
        if (view instanceof ViewGroup) {
            MobileConfigManager.getInstance().getStyler().styleViews((ViewGroup) view);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window fills the screen and has no title bar; requestFeature has to come before the
        // dialog's content is set, which is why it runs here.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @OnClick(R.id.dialog_layout_button)
    public void onClickSave() {
        // fillInFields turns true if any element fails; every invalid element is still shown, so
        // the user sees all of them in one pass.
        boolean fillInFields = false;
        List<Product2.CustomField> fields = new ArrayList<>();
        for (FormHost formElement : formElements) {
            Map<String, Object> values = formElement.getValues();
            // Only valid elements contribute, and only map entries whose value is a String; other
            // value types and null maps are skipped.
            if (!formElement.isValid()) {
                formElement.show();
                fillInFields = true;
            } else if (values != null) {
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    if (entry.getValue() instanceof String) {
                        fields.add(new Product2.CustomField(entry.getKey(), (String) entry.getValue()));
                    }
                }
            }
        }
        // On failure a toast explains why and the dialog stays open; otherwise the collected
        // fields go to the activity and the dialog closes.
        if (fillInFields) {
            Toast.makeText(getActivity(), R.string.fill_in_required_fields, Toast.LENGTH_SHORT).show();
        } else {
            listener.onLayoutSaved(fields);
            dismiss();
        }

    }

    /**
     * The host activity implements this to receive the saved fields, one CustomField per String
     * value, in display order.
     */
    public interface Listener {
        void onLayoutSaved(List<Product2.CustomField> fields);
    }
}
