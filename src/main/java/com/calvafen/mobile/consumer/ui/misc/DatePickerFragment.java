/*
 * Shows a date picker dialog and passes the chosen date to a listener. newInstance stores the
 * starting date in a static field shared by all instances and attaches the listener.
 * onCreateDialog opens on that date, or on today when it is null, and onDateSet turns the picked
 * day back into a Date.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    private DateSelectionListener listener;

    /**
     * Static, so each newInstance call replaces the starting date seen by any dialog created
     * afterward.
     */
    private static Date initialDate;

    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    protected void notifyDateSelected(Date date) {
        if (listener != null) {
            listener.onDateSelected(date);
        }
    }

    public static DatePickerFragment newInstance(DateSelectionListener listener, Date date) {
        initialDate = date;
        DatePickerFragment instance = new DatePickerFragment();
        instance.setListener(listener);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, which is also what DatePickerDialog takes, so the month
        // is passed on unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        //Populate default values if one is available
        if (initialDate != null) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(initialDate);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        }

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starts from the current moment, so only the year, month and day are replaced and the
        // returned Date keeps the present time of day.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        notifyDateSelected(cal.getTime());
    }

    public interface DateSelectionListener {
        void onDateSelected(Date date);
    }
}
