/*
 * Hosts an EventDetailFragment for one event. The event's JSON comes directly from the
 * "event_json" extra, from a saved event whose id matches "EventID", or from a backend fetch by
 * that id. Every path ends in showEvent, which passes the JSON and the "Autosave" flag to the
 * fragment. A fetch's handle is kept so onDestroy can cancel it.
 */
package com.calvafen.mobile.consumer.ui.event;

import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.events.Event;
import com.calvafen.mobile.consumer.events.EventDetailFragment;
import com.calvafen.mobile.consumer.events.EventsManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

/**
 * Shows one event: from its JSON ("event_json"), or by id ("EventID") from the saved events or the
 * backend. "Autosave" saves it on opening.
 */
public class EventDetailActivity extends AbstractStyledActivity {
    private String pendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // On recreation the fragment manager restores the fragment, so nothing is added a second
        // time.
        if (savedInstanceState != null) {
            return;
        }
        String json = getIntent().getStringExtra("event_json");
        String eventId = getIntent().getStringExtra("EventID");
        if (json != null) {
            showEvent(json);
        } else if (eventId == null) {
            finishWithError("No event to show");
        } else {
            // Saved events are checked first. The backend is asked only when no saved event's id
            // equals eventId.
            for (Event saved : EventsManager.getInstance().getEvents()) {
                if (eventId.equals(saved.getId())) {
                    showEvent(saved.getJson().toString());
                    return;
                }
            }
            // The fetch result arrives later through the callback, which calls showEvent.
            pendingRequest = EventsManager.getInstance().fetchEvent(eventId, event -> showEvent(event.getJson().toString()));
        }
    }

    private void showEvent(String json) {
        // A fetch may complete after the activity has started finishing; no fragment is added
        // then.
        if (isFinishing()) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("event_json", json);
        arguments.putBoolean("Autosave", getIntent().getBooleanExtra("Autosave", false));
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(arguments);
        // The commit allows state loss, because showEvent can run from a callback after the
        // activity state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_host, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Cancels a fetch that is still pending, so showEvent is not called after destruction.
        EventsManager.getInstance().cancelRequests(pendingRequest);
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "EVENT_DETAIL";
    }
}
