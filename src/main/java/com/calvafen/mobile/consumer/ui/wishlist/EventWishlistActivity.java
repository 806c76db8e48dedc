/*
 * Shows up to three events from EventsManager in a vertical list and opens a detail screen for the
 * one tapped. onCreate inflates the layout, clears the list container, builds each row with
 * Event.getView and adds it to the container. Each row's click listener records an analytics event
 * with the event id, then starts EventDetailActivity with the event serialized as JSON under the
 * "event_json" extra.
 */
package com.calvafen.mobile.consumer.ui.wishlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.events.Event;
import com.calvafen.mobile.consumer.events.EventsManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;

import java.util.List;

public class EventWishlistActivity extends AbstractStyledActivity {

    @Override
    protected String getScreenName() {
        return "WISHLIST";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        LinearLayout eventsLayout =
                (LinearLayout) findViewById(R.id.list);
        // Clears any children the layout inflated into the container, so only the rows built below
        // appear.
        eventsLayout.removeAllViews();
        EventsManager eventsManager = EventsManager.getInstance();
        List<Event> events = eventsManager.getEvents();
        // Stops at the smaller of the list size and three: a list of five yields rows 0 to 2, and
        // an empty list yields no rows.
        for (int i = 0; i < events.size() && i < 3; i++) {
            // Declared final so the anonymous click listener reads the event of its own row.
            final Event event = events.get(i);
            View view = event.getView(this, false, null, false);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking runs before the detail screen starts, and the numeric argument is
                    // always passed as 0.
                    CalvaFenApplication.getInstance().getAdobeAnalytics()
                            .trackEvent(new TrackingEvent("EVENT_DETAIL",
                                    EventType.EVENT,
                                    AnalyticsEvent.DETAIL,
                                    event.getId(), 0));
                    final Intent detailIntent = new Intent(EventWishlistActivity.this, EventDetailActivity.class);
                    String eventJson = event.getJson().toString();

                    detailIntent.putExtra("event_json", eventJson);
                    startActivity(detailIntent);
                }
            });
            eventsLayout.addView(view);
        }
    }

}
