/*
 * A dialog fragment with two spinners, one for the delivery date and one for the time slot.
 * newInstance puts the dates into the arguments as epoch milliseconds and the slots as strings.
 * onAttach requires the host activity to be the listener. When OK is pressed with a selection in
 * both spinners, the chosen Date and slot go to the host's onDateTimeSelected.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.gpshopper.charlotterusse.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the user pick a delivery date and a time slot, and reports both to the host activity.
 */
public class DeliveryDateTimeDialog extends DialogFragment {

    /**
     * Argument keys. Because the lists live in the arguments, they are restored with the fragment
     * after recreation.
     */
    private static final String DATES_KEY = "DELIVERY_DATES_KEY";
    private static final String TIMES_KEY = "DELIVERY_TIMES_KEY";

    public interface DateTimeListener {
        void onDateTimeSelected(Date date, String timeSlot);
    }

    private DateTimeListener listener;

    public static DeliveryDateTimeDialog newInstance(ArrayList<Date> dates, ArrayList<String> times) {
        // The Bundle holds the dates as a long array. A date at 1000 ms is stored as 1000 and
        // turned back into new Date(1000) when reported.
        long[] millis = new long[dates.size()];
        for (int i = 0; i < millis.length; i++) {
            millis[i] = dates.get(i).getTime();
        }
        Bundle args = new Bundle();
        args.putLongArray(DATES_KEY, millis);
        args.putStringArrayList(TIMES_KEY, times);
        DeliveryDateTimeDialog dialog = new DeliveryDateTimeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails as soon as the dialog is attached to a host that does not implement
        // DateTimeListener, before any button can be pressed.
        if (!(getActivity() instanceof DateTimeListener)) {
            throw new IllegalStateException("Host must implement listener");
        }
        listener = (DateTimeListener) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long[] dates = getArguments().getLongArray(DATES_KEY);
        final ArrayList<String> times = getArguments().getStringArrayList(TIMES_KEY);

        // Each label is the medium-style date in the default locale, built in the same order as
        // the millis. A spinner position therefore indexes the dates array directly.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        ArrayList<String> dateLabels = new ArrayList<>();
        for (long date : dates) {
            dateLabels.add(format.format(new Date(date)));
        }

        final Spinner dateSpinner = new Spinner(getActivity());
        dateSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, dateLabels));
        final Spinner timeSpinner = new Spinner(getActivity());
        timeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, times));

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(dateSpinner);
        content.addView(timeSpinner);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delivery_picker_title)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Nothing is reported while either list is empty.
                    if (dateSpinner.getSelectedItemPosition() >= 0 && timeSpinner.getSelectedItemPosition() >= 0) {
                        // Both spinners are filled in list order, so each position indexes back
                        // into its source list.
                        listener.onDateTimeSelected(new Date(dates[dateSpinner.getSelectedItemPosition()]),
                                times.get(timeSpinner.getSelectedItemPosition()));
                    }
                })
                .create();
    }
}
