/*
 * Renders one form field from a SpinnerConfig and turns the user's pick into a single
 * key-to-string value for the FormHost contract. setup chooses the widget by format: "mm-dd" opens
 * a dialog with month and day pickers, "mm-dd-yyyy" opens a date picker dialog, and any other case
 * uses a drop-down Spinner listing the config's option labels or the month or day resource arrays.
 * Each path writes selectedValue, which getValues and isValid read, and then pushes getValues to
 * the registered callback. A resolved profile value can prefill the field, and show and hide
 * switch between error and normal borders.
 */
package com.calvafen.mobile.consumer.views.form.spinner;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.views.form.FormHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpinnerFormElement extends RelativeLayout implements FormHost {

    private static String superStateKey = "SUPER_STATE_KEY";

    private static String configKey = "CONFIG_KEY";

    private FormHost.ValuesCallback listener;

    private SpinnerConfig config;

    /**
     * Null until a choice is made or a profile value prefills it. getValues reports nothing while
     * it is null.
     */
    private String selectedValue;

    /**
     * Created only on the drop-down path. It stays null for the date formats or when there are no
     * options, and show, hide and getSpinnerId check for that.
     */
    private Spinner spinner;

    private int backgroundColor;

    public SpinnerFormElement(Context context, SpinnerConfig config, int spinnerBackgroundColor) {
        super(context);

        this.config = config;
        this.backgroundColor = spinnerBackgroundColor;

        setup(spinnerBackgroundColor);
    }

    private void setup(int spinnerBackgroundColor) {
        // Get spinner padding in px from dp in order to apply to view
        int padding = ViewUtils.dpToPx(2, getContext());
        setPadding(padding, padding, padding, padding);

        List<String> options = null;

        // Both pickers are built once here and reused by every dialog opened from the "mm-dd"
        // path, so they keep their last values between dialogs.
        final NumberPicker monthPicker = createPicker(getResources().getStringArray(R.array.spinner_months_array));
        final NumberPicker dayPicker = createPicker(getResources().getStringArray(R.array.spinner_days_array));

        String format = config.getFormat();
        // A configured option map takes precedence over the format, and its labels are listed in
        // map order. "mm" and "dd" supply the resource lists only when there is no map. Any other
        // format without a map leaves options null.
        if (config.getOptions() != null) {
            options = new ArrayList<>(config.getOptions().values());
        } else if ("mm".equalsIgnoreCase(format)) {
            options = Arrays.asList(getResources().getStringArray(R.array.spinner_months_array));
        } else if ("dd".equalsIgnoreCase(format)) {
            options = Arrays.asList(getResources().getStringArray(R.array.spinner_days_array));
        }

        final TextView textView = new TextView(getContext());
        textView.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.border_form_element));

        String prefilled = null;
        // Resolves the profile key through LoginHelper. A result still beginning with ":ps_" is
        // treated as not filled in, so the field starts with no value.
        if (!TextUtils.isEmpty(config.getProfileKey())) {
            String value = LoginHelper.replaceAccountPlaceholders(config.getProfileKey());
            if (!value.startsWith(":ps_")) {
                selectedValue = value;
                prefilled = value;
            }
        }

        // Both date formats show a full-size text view as the tap target for a dialog. It holds
        // the prefilled value if there is one, otherwise the placeholder.
        if ("mm-dd".equalsIgnoreCase(format)
                || "mm-dd-yyyy".equalsIgnoreCase(format)) {
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            textView.setPadding(padding + padding, 0, 0, 0);
            textView.setLayoutParams(textViewParams);
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            if (!TextUtils.isEmpty(prefilled)) {
                textView.setText(prefilled);
            } else if (config.getPlaceholder() != null) {
                textView.setText(config.getPlaceholder());
            }

            addView(textView);
        }

        if ("mm-dd".equalsIgnoreCase(format)) {
            textView.setOnClickListener((View v) -> {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );

                // The pickers are reused, so detach them from the previous dialog's layout
                if (monthPicker.getParent() != null) {
                    ((ViewGroup) monthPicker.getParent()).removeAllViews();
                }

                // Calling removeAllViews on the shared parent detaches dayPicker as well, so both
                // pickers can be added to this new layout.
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(params);
                linearLayout.addView(monthPicker);
                linearLayout.addView(dayPicker);

                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                        .setView(linearLayout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picker values are zero-based indexes into the month and day
                                // arrays, so one is added to each. For example, month index 2 and
                                // day index 8 give "03-09".
                                selectedValue = String.format(
                                        "%02d-%02d",
                                        monthPicker.getValue() + 1,
                                        dayPicker.getValue() + 1
                                );
                                textView.setText(selectedValue);

                                if (listener != null) {
                                    listener.onValuesReady(getValues());
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null);

                if (config.getPlaceholder() != null) {
                    dialog.setTitle(config.getPlaceholder());
                }

                dialog.show();
            });

            if (!TextUtils.isEmpty(prefilled)) {
                textView.setText(prefilled);
            }

        } else if ("mm-dd-yyyy".equalsIgnoreCase(format)) {
            textView.setOnClickListener((View v) -> {
                // A new DatePicker is created for each dialog, so an earlier pick is not shown
                // when the dialog opens again.
                final DatePicker datePicker = new DatePicker(getContext());

                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                        .setView(datePicker)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // DatePicker months count from 0, hence the +1. The result is a
                                // zero-padded four-digit year, month and day, so month index 0 and
                                // day 5 end in "-01-05".
                                selectedValue = String.format(
                                        "%04d-%02d-%02d",
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth()
                                );
                                textView.setText(selectedValue);

                                if (listener != null) {
                                    listener.onValuesReady(getValues());
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null);

                if (config.getPlaceholder() != null) {
                    dialog.setTitle(config.getPlaceholder());
                }

                dialog.show();
            });

            if (!TextUtils.isEmpty(prefilled)) {
                textView.setText(prefilled);
            }
        } else if (options != null && options.size() > 0) {

            // If placeholder exists, add to options at index 0
            if (config.getPlaceholder() != null) {
                // Make sure options list is mutable
                options = new ArrayList<>(options);

                // Inserting at index 0 shifts every option down by one. The selection listener and
                // the prefill search below both index this same list, so their positions still
                // line up.
                options.add(0, config.getPlaceholder());
            }

            RelativeLayout.LayoutParams spinnerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            spinnerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            spinner = new Spinner(getContext());
            // The last argument is true whenever config is set, so the adapter greys row 0 whether
            // or not that row holds a placeholder.
            spinner.setAdapter(new OptionAdapter(getContext(),
                    android.R.layout.simple_spinner_dropdown_item, options, config != null));
            spinner.setLayoutParams(spinnerParams);
            spinner.setBackground(android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.border_form_element));
            textView.setPadding(padding, 0, 0, 0);

            // Copied to a final local because options was reassigned above and the listener must
            // capture a final value.
            final List<String> finalOptions = options;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // When a placeholder is shown, the first selection event is skipped so the
                // placeholder is not taken as a chosen option
                int selectionCount = 0;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (selectionCount == 0 && config.getPlaceholder() != null) {
                        selectionCount++;
                        return;
                    }

                    // Choosing the placeholder row again clears the value, which makes a required
                    // field invalid.
                    if (config.getPlaceholder() != null && position == 0) {
                        selectedValue = null;
                    } else {
                        // If config has options, find key for selected value
                        if (config.getOptions() != null) {
                            // Maps the shown label back to its key by scanning the whole map
                            // without stopping early, so if two keys share a label, the last one
                            // wins.
                            for (Map.Entry<String, String> option : config.getOptions().entrySet()) {
                                if (option.getValue().equals(finalOptions.get(position))) {
                                    selectedValue = option.getKey();
                                }
                            }
                        } else if ("mm"
                                .equalsIgnoreCase(format)) {

                            // If there is no placeholder, add one to selected month so list starts at one
                            // instead of zero
                            if (config.getPlaceholder() == null) {
                                selectedValue = Integer.toString(position + 1);
                            } else {
                                // With a placeholder at row 0, the first month sits at position 1,
                                // so the position already equals the month number.
                                selectedValue = Integer.toString(position);
                            }

                        } else {
                            // For "dd" and other lists without a map, the shown string itself
                            // becomes the value.
                            selectedValue = finalOptions.get(position);
                        }
                    }

                    if (listener != null) {
                        listener.onValuesReady(getValues());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The background color is applied only on this drop-down path.
            setBackgroundColor(spinnerBackgroundColor);
            addView(spinner);

            if (!TextUtils.isEmpty(prefilled)) {
                // A prefilled value that is a key in the option map is swapped for its label,
                // because the search below compares against shown labels. A value that is not a
                // key is searched for as is.
                if (config.getOptions() != null
                        && !TextUtils.isEmpty(config.getOptions().get(prefilled))) {
                    prefilled = config.getOptions().get(prefilled);
                }

                // The search is case-insensitive and runs over the list that includes any
                // placeholder, so a found index is a valid Spinner position. When nothing matches,
                // the Spinner stays at row 0.
                int selection = -1;
                for (int i = 0; i < options.size(); i++) {
                    if (prefilled.equalsIgnoreCase(options.get(i))) {
                        selection = i;
                        break;
                    }
                }
                if (selection != -1) {
                    final int finalSelection = selection;
                    // setSelection is posted to the view's message queue instead of running during
                    // setup. The false argument turns off the selection animation.
                    spinner.post(() -> {
                        spinner.setSelection(finalSelection, false);
                    });
                }
            }
        }
    }

    /**
     * Builds a picker whose value is an index from 0 to length minus 1 into displayedValues. Both
     * pickers get weight 5, so they split the row equally.
     */
    private NumberPicker createPicker(String[] displayedValues) {
        LinearLayout.LayoutParams picker1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        picker1Params.weight = 5.0f;

        NumberPicker picker = new NumberPicker(getContext());
        picker.setDisplayedValues(displayedValues);
        picker.setMinValue(0);
        picker.setMaxValue(displayedValues.length - 1);
        picker.setLayoutParams(picker1Params);
        return picker;
    }

    /**
     * Wraps the parent's state and the config in a Bundle under two fixed keys.
     * onRestoreInstanceState unwraps the same keys and passes any state that is not a Bundle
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

    public boolean isRequired() {
        return !this.config.isOptional();
    }

    @Override
    public boolean isValid() {
        // Valid when the field is optional, or once selectedValue is set, since getValues returns
        // either null or a one-entry map.
        return !isRequired() || (getValues() != null && !getValues().isEmpty());
    }

    @Override
    public Map<String, Object> getValues() {
        Map<String, Object> values = null;
        if (selectedValue != null) {
            values = new HashMap<>();
            values.put(config.getKey(), selectedValue);
        }
        return values;
    }

    public void setOnValueSetListener(FormHost.ValuesCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Marks the field as in error by drawing the error border on the spinner when there is
        // one, and otherwise on this layout itself.
        Drawable errorBackground = android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.error_form_element_border);
        if (spinner != null) {
            spinner.setBackground(errorBackground);
        } else {
            setBackground(errorBackground);
        }
    }

    @Override
    public void hide() {
        // Restores the normal border on the same target that show() used.
        Drawable border = android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.border_form_element);
        if (spinner != null) {
            spinner.setBackground(border);
        } else {
            setBackground(border);
        }
    }

    /**
     * Returns -1 when no spinner exists. Otherwise, on the first call it gives the spinner a
     * generated id if it has none, so later calls return that same id.
     */
    public int getSpinnerId() {
        if (spinner == null) {
            return -1;
        }

        if (spinner.getId() <= 0) {
            spinner.setId(View.generateViewId());
        }
        return spinner.getId();
    }

    /**
     * Its only change from ArrayAdapter is colouring row 0 grey in the closed view when
     * highlightFirst is set. Dropdown rows come from the base adapter unchanged.
     */
    private static class OptionAdapter extends ArrayAdapter {
        private final boolean highlightFirst;

        OptionAdapter(Context context, int resource, List objects, final boolean highlightFirst) {
            super(context, resource, objects);
            this.highlightFirst = highlightFirst;
        }

        @Override
        @SuppressWarnings("ConstantConditions")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (position == 0 && this.highlightFirst && view instanceof TextView) {
                ((TextView) view).setTextColor(Color.GRAY);
            }
            return view;
        }
    }
}
