package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.Calendar;

/**
 * A widget that shows the primary details for a store, such as the distance, address,
 * current stock, and hours.
 */
public class StoreSummaryView extends FrameLayout {
    private static final AppLogger LOG = new AppLogger(StoreSummaryView.class);

    private TextView name;
    private TextView distance;
    private TextView address;
    private TextView aptOrSuite;
    private TextView cityStateZip;
    private TextView hours;
    private TextView storeStock;
    private View callButton;
    private View directionsButton;
    private View contentView;
    private Button clickCollectButton;
    private View clickCollectContainer;

    public StoreSummaryView(Context context) {
        super(context);
        setUpViews();
    }

    public StoreSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    /**
     * Every field is looked up by its id in the layout; an id that is not there leaves that field
     * null.
     */
    private void setUpViews() {
        inflate(getContext(), R.layout.view_store_summary, this);

        name = (TextView) findViewById(R.id.name);
        distance = (TextView) findViewById(R.id.distance);
        address = (TextView) findViewById(R.id.address);
        aptOrSuite = (TextView) findViewById(R.id.apt_or_suite);
        cityStateZip = (TextView) findViewById(R.id.city_state_zip);
        hours = (TextView) findViewById(R.id.hours);
        storeStock = (TextView) findViewById(R.id.store_stock);
        callButton = findViewById(R.id.call);
        directionsButton = findViewById(R.id.directions);
        contentView = findViewById(R.id.content_view);
        clickCollectButton = (Button) findViewById(R.id.click_collect_pickup_store_button);
        clickCollectContainer = findViewById(R.id.click_collect_pickup_store_container);
    }

    /**
     * Returns the index to use when accessing the store hours collection. This order starts with Sunday
     * at 0.
     */
    private static int getHoursIndexForCurrentDay() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 for
        // Sunday through 6 for Saturday.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }
}
