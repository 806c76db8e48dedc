/*
 * Shows one event's title, description, date line and image, and lets the user open the image full
 * screen, view the event's code and toggle whether it is saved. onCreate rebuilds the event from
 * an event_json string, taking it from saved state first and fragment arguments second, and
 * onSaveInstanceState writes it back so it survives recreation. The save button switches between
 * two listeners. Each listener updates EventsManager, logs, shows a toast, reports to analytics
 * and then installs the opposite listener, so the button always acts on the current saved state.
 * An Autosave argument can trigger the save path once the view exists.
 */
package com.calvafen.mobile.consumer.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.event.ViewCodeActivity;
import com.calvafen.mobile.consumer.ui.misc.ImageViewActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;

import org.json.JSONException;

/**
 * Fragment to show the detail of an event
 *
 */
public class EventDetailFragment extends Fragment {
    
    private static final AppLogger log = new AppLogger(EventDetailFragment.class);
    
    /**
     * Set in onCreate from the parsed JSON, and read by onCreateView and every click listener.
     */
    private Event event;
    /**
     * Captured in onCreate; the listeners use it to start activities, and onCreateView uses it for
     * the application cast.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        String json = null;
        // Saved state takes priority over arguments, so a recreated fragment uses the JSON that
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            json = savedInstanceState.getString("event_json");
        }
        if (json == null) {
            //json from previous fragment
            json = getArguments().getString("event_json");
            // With no JSON from either source, the host activity is finished and parsing is
            // skipped.
            if (json == null) {
                log.error(
                        String.format("No event json to render"));
                activity.finish();
                return;
            }
        }

        try {
            // A parse failure also finishes the host activity, and event stays unset.
            event = Event.fromJson(json);
        } catch (JSONException e) {
            log.wtfWithException("JSON invalid", e);
            activity.finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate checks first.
        outState.putString("event_json", event.getJson().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.event_detail_title);
        titleView.setText(event.getName());

        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        descriptionView.setText(event.getDescription());
        
        TextView dateRangeView = (TextView) view.findViewById(R.id.event_detail_dates);
        dateRangeView.setText(event.getDateRange(getActivity()));
        
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.event_detail_image);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens just this event's image in the full-screen viewer, with null as the third
                // argument.
                Intent intent = ImageViewActivity.createSingleImageIntent(activity, event.getImageUrl(), null);
                activity.startActivity(intent);
            }
        });
        imageView.setImageUrl(event.getImageUrl(), ApiClient.getImageLoader());

        view.findViewById(R.id.view_code).setOnClickListener(new ViewCodeListener());

        // The host activity's Application must be a CalvaFenApplication or this cast throws.
        CalvaFenApplication app = (CalvaFenApplication) activity.getApplication();
        Button saveButton = (Button) view.findViewById(R.id.use_later);
        // The initial icon and listener match whether EventsManager already holds this event's ID.
        if (EventsManager.getInstance().isSaved(event.getId())) {
            saveButton.setBackgroundResource(R.drawable.ic_bookmark_active);
            saveButton.setOnClickListener(new RemoveFromWishlistListener(saveButton, app));
        } else {
            saveButton.setBackgroundResource(R.drawable.ic_bookmark_inactive);
            saveButton.setOnClickListener(new SaveToWishlistListener(saveButton, app));
        }

        
        
        // A missing Autosave key reads as false.
        boolean doAutoSave = getArguments().getBoolean("Autosave");
        if (doAutoSave && !EventsManager.getInstance().isSaved(event.getId())) {
            // performClick runs the SaveToWishlistListener installed just above, so autosave goes
            // through the same logging, toast, analytics and icon swap as a tap. The isSaved check
            // keeps it from clicking the remove listener on an already saved event.
            saveButton.performClick();
        }
        
        return view;
    }
    
    /**
     * Undoes a save by ID, then rebinds the button to a save listener so the next tap saves again.
     */
    private class RemoveFromWishlistListener implements View.OnClickListener {
        
        private Button button;
        private CalvaFenApplication app;
        
        public RemoveFromWishlistListener(Button button, CalvaFenApplication app) {
            this.button = button;
            this.app = app;
        }

        @Override
        public void onClick(View view) {
            log.info(
                    String.format("Event %s is removed from wishlist ",
                            event.getId()));
            Toaster.showToastMessage(getResources().getString(R.string.ui_wishlist_removed_from_wishlist_msg, event.getName()));
            // Reports the removal under EVENT_DETAIL, with the event ID and a value of 0.
            app.getAdobeAnalytics().trackEvent(new TrackingEvent("EVENT_DETAIL", EventType.EVENT, AnalyticsEvent.REMOVE_FROM_WISHLIST, event.getId(), 0));
            EventsManager.getInstance().removeEvent(event.getId());
            button.setBackgroundResource(R.drawable.ic_bookmark_inactive);
            button.setOnClickListener(new SaveToWishlistListener(button, app));
        }
    }

    /**
     * Mirrors the remove listener, but hands EventsManager the whole Event object, since the saved
     * list keeps Events rather than IDs.
     */
    private class SaveToWishlistListener implements View.OnClickListener {
        
        private Button button;
        private CalvaFenApplication app;

        public SaveToWishlistListener(Button button, CalvaFenApplication app) {
            this.button = button;
            this.app = app;
        }

        @Override
        public void onClick(View view) {
            log.info(String.format("Event %s is saved to wishlist ", event.getId()));
            Toaster.showToastMessage(getResources().getString(R.string.ui_wishlist_added_to_wishlist_msg, event.getName()));
            app.getAdobeAnalytics().trackEvent(new TrackingEvent("EVENT_DETAIL", EventType.EVENT, AnalyticsEvent.ADD_TO_WISHLIST, event.getId(), 0));
            EventsManager.getInstance().saveEvent(event);
            button.setBackgroundResource(R.drawable.ic_bookmark_active);
            button.setOnClickListener(new RemoveFromWishlistListener(button, app));
        }
    }
    
    /**
     * Logs and reports the view-code action, then opens the code screen with the event JSON under
     * the same event_json key.
     */
    private class ViewCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            log.debug("View code for " + event.getId());
            // Gets analytics through the application singleton instead of through the app instance
            // used by the save listeners.
            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(new TrackingEvent("EVENT_DETAIL", EventType.EVENT, AnalyticsEvent.VIEW_CODE, event.getId(), 0));
            
            Intent intent = new Intent(activity, ViewCodeActivity.class);
            intent.putExtra("event_json", event.getJson().toString());
            startActivity(intent);
        }

    }
}
