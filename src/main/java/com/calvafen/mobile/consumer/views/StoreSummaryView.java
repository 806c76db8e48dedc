/*
 * Fills a store summary card from a search entry: name, distance, address lines, today's hours,
 * inventory text, and call and directions buttons. Each optional piece is hidden with GONE when
 * its data is missing. The buttons launch the dialer with the store's phone number, or a map view
 * at the store's coordinates labeled with its name.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreHoursModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponseEntry;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.Calendar;
import java.util.List;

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
     * Shows a store search entry: today's hours, the stock text when the search was for a product,
     * and call and directions buttons when the store has a phone and coordinates.
     */
    public void setStore(StoreSearchResponseEntry entry) {
        // The entry must be non-null and carry a store, since both are dereferenced without
        // checks.
        final StoreModel store = entry.getStore();
        name.setText(store.getName());
        // A null distance clears the text but leaves the view visible.
        distance.setText(store.getDistance() == null ? ""
                : getResources().getString(R.string.store_distance_label, store.getDistance()));
        address.setText(store.getAddressLine1());
        aptOrSuite.setText(store.getAddressLine2().or(""));
        aptOrSuite.setVisibility(store.getAddressLine2().isPresent() ? VISIBLE : GONE);
        // Null parts are skipped. For example, city Austin, state TX and no postal code give
        // "Austin, TX".
        cityStateZip.setText(Joiner.on(' ').skipNulls().join(
                store.getCity() == null ? null : store.getCity() + ",", store.getState(), store.getPostalCode()));

        // Today's first entry by its day field, which runs from 1 for Sunday, as in StoreHoursView.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        // A null hours list finds no entry for today, so the hours field is hidden.
        List<StoreHoursModel> storeHours = store.getHours();
        StoreHoursModel todayHours = null;
        if (storeHours != null) {
            for (StoreHoursModel dayHours : storeHours) {
                // Only the first matching entry is used; later entries for the same day are
                // ignored.
                if (todayHours == null && today.equals(dayHours.getDay())) {
                    todayHours = dayHours;
                }
            }
        }
        if (todayHours != null) {
            // When open and close are both set, the range resource is formatted from them.
            // Otherwise the entry's message is shown, which may be null.
            hours.setText(todayHours.getOpen() != null && todayHours.getClose() != null
                    ? getResources().getString(R.string.ui_store_details_hours_range_label, todayHours.getOpen(), todayHours.getClose())
                    : todayHours.getMessage());
        } else {
            hours.setVisibility(GONE);
        }

        storeStock.setText(entry.getInventoryText().or(""));
        storeStock.setVisibility(entry.getInventoryText().isPresent() ? VISIBLE : GONE);

        final Optional<String> phone = store.getNumericPhoneNumber();
        callButton.setVisibility(phone.isPresent() ? VISIBLE : GONE);
        // The dial listener is attached even when the button is hidden. Its phone.get() runs only
        // from a visible button, which means a number is present.
        callButton.setOnClickListener(v -> getContext().startActivity(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.get()))));

        // Both coordinates are needed. The geo URI puts them in the query, with the encoded store
        // name in parentheses as the label.
        final boolean located = store.getLatitude() != null && store.getLongitude() != null;
        directionsButton.setVisibility(located ? VISIBLE : GONE);
        directionsButton.setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + store.getLatitude() + "," + store.getLongitude() + "(" + Uri.encode(store.getName()) + ")"))));
    }

    /**
     * Returns the index to use when accessing the store hours collection. This order starts with Sunday
     * at 0.
     */
    private static int getHoursIndexForCurrentDay() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Saturday gives 6.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }
}
