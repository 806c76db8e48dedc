package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreHoursModel;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * A widget that shows the days of the week on the left, and the corresponding store hours on the right.
 * The current day of the week is highlighted in the view.
 */
public class StoreHoursView extends FrameLayout {
    private static final AppLogger LOG = new AppLogger(StoreHoursView.class);

    private TextView sundayHours;
    private TextView mondayHours;
    private TextView tuesdayHours;
    private TextView wednesdayHours;
    private TextView thursdayHours;
    private TextView fridayHours;
    private TextView saturdayHours;

    public StoreHoursView(Context context) {
        super(context);
        setUpViews();
    }

    public StoreHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    private void setUpViews() {
        inflate(getContext(), R.layout.view_store_hours, this);

        sundayHours = (TextView) findViewById(R.id.sunday_hours);
        mondayHours = (TextView) findViewById(R.id.monday_hours);
        tuesdayHours = (TextView) findViewById(R.id.tuesday_hours);
        wednesdayHours = (TextView) findViewById(R.id.wednesday_hours);
        thursdayHours = (TextView) findViewById(R.id.thursday_hours);
        fridayHours = (TextView) findViewById(R.id.friday_hours);
        saturdayHours = (TextView) findViewById(R.id.saturday_hours);
    }

    /**
     * Sets the store hours models to display in this widget. If the {@code storeHours} collection is
     * null or empty, then this widget will be hidden from the user.
     *
     * @param storeHours The collection of store hours.
     */
    public void setStoreHours(List<StoreHoursModel> storeHours) {
        // An empty list hides the view, but a later non-empty call does not make it visible again.
        if (storeHours == null || storeHours.isEmpty()) {
            // There's no data to show, so keep this view hidden
            setVisibility(View.GONE);
        } else {
            // Ordinals 1 to 7 match Calendar.DAY_OF_WEEK, Sunday through Saturday.
            sundayHours.setText(formatHoursForDay(1, storeHours));
            mondayHours.setText(formatHoursForDay(2, storeHours));
            tuesdayHours.setText(formatHoursForDay(3, storeHours));
            wednesdayHours.setText(formatHoursForDay(4, storeHours));
            thursdayHours.setText(formatHoursForDay(5, storeHours));
            fridayHours.setText(formatHoursForDay(6, storeHours));
            saturdayHours.setText(formatHoursForDay(7, storeHours));

            // Only today's row is turned black; the other rows keep the colour they have in the
            // layout.
            switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    sundayHours.setTextColor(Color.BLACK);
                    break;

                case Calendar.MONDAY:
                    mondayHours.setTextColor(Color.BLACK);
                    break;

                case Calendar.TUESDAY:
                    tuesdayHours.setTextColor(Color.BLACK);
                    break;

                case Calendar.WEDNESDAY:
                    wednesdayHours.setTextColor(Color.BLACK);
                    break;

                case Calendar.THURSDAY:
                    thursdayHours.setTextColor(Color.BLACK);
                    break;

                case Calendar.FRIDAY:
                    fridayHours.setTextColor(Color.BLACK);
                    break;

                case Calendar.SATURDAY:
                    saturdayHours.setTextColor(Color.BLACK);
                    break;
            }
        }
    }

    /**
     * Builds one line for the given day, with every matching entry joined by commas. Entries whose
     * day cannot be parsed are logged and skipped. An entry with open and close times becomes a
     * range; otherwise its message is used if it has one.
     */
    private String formatHoursForDay(int dayOrdinal, List<StoreHoursModel> storeHours) {
        List<String> rangeStrings = new LinkedList<>();

        for (StoreHoursModel hours : storeHours) {
            try {
                // Filter out hours that aren't for the given day of the week.
                if (Integer.parseInt(hours.getDay()) != dayOrdinal) {
                    continue;
                }
            } catch (NumberFormatException ex) {
                LOG.error("Day ordinal string is invalid: " + hours.getDay());
                continue;
            }

            if (hours.getOpen() != null && hours.getClose() != null) {
                rangeStrings.add(getResources().getString(R.string.ui_store_details_hours_range_label,
                        hours.getOpen(), hours.getClose()));
            } else if (hours.getMessage() != null) {
                rangeStrings.add(hours.getMessage());
            }
        }

        // If there are no hours for this day, then the store must be closed all day. Otherwise, join all
        // the hours together.
        return rangeStrings.isEmpty() ? getResources().getString(R.string.ui_store_details_hours_closed_label)
                                      : Joiner.on(", ").join(rangeStrings);
    }
}
