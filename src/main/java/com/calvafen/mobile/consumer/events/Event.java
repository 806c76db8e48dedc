/*
 * Wraps one event's JSON object and reads its fields on demand, with empty strings as defaults. It
 * builds display values such as the date line and the image URL, and binds itself into a list row.
 * getView reuses a passed-in row through a ViewHolder stored in the view tag and fills it. It also
 * wires an overflow popup whose first item saves or removes the event through EventsManager after
 * a login check, and whose second item opens the detail screen. openDetail passes the raw JSON as
 * a string extra so the detail screen can rebuild the event.
 */
package com.calvafen.mobile.consumer.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;
import com.calvafen.mobile.consumer.util.IconHelper;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    /**
     * Every getter reads from this object at call time, and getJson returns this same instance.
     */
    private final JSONObject json;

    public Event(JSONObject json) {
        this.json = json;
    }

    /**
     * Throws JSONException when the string is not a valid JSON object.
     */
    public static Event fromJson(String json) throws JSONException {
        return new Event(new JSONObject(json));
    }

    public JSONObject getJson() {
        return json;
    }

    public String getName() {
        return json.optString("EventName", "");
    }

    public String getDescription() {
        return json.optString("EventDescription", "");
    }

    public String getStartTime() {
        return json.optString("EventStartTime", "");
    }

    public String getDateRange(Context context) {
        // EventStartTime is parsed as a base-10 count of milliseconds. A missing field yields an
        // empty string, and Long.valueOf throws NumberFormatException on it.
        long startInMillisecs = Long.valueOf(getStartTime(), 10).longValue();

        Date date = new Date(startInMillisecs);
        // Both formats follow the device's locale and time settings. The TimeZone field is passed
        // as the third format argument as given.
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        String startDate = dateFormat.format(date);
        String startTime = timeFormat.format(date);

        return context.getString(R.string.view_event_date_range_label,
                startDate, startTime, getTimeZone());
    }

    public String getImageUrl() {
        String eventImg = json.optString("ImageURL", "");

        // If we don't have an image for the event, use a placeholder.
        if (eventImg.isEmpty()) {
            return AppConfig.getValue(AppConfig.ConfigKey.URL_PLACEHOLDER_IMAGE);
        }

        // Return the image.
        return AppConfig.getValue(AppConfig.ConfigKey.URL_EVENT_IMAGE_BASE) + eventImg;
    }

    public String getId() {
        return json.optString("EventID", "");
    }

    public String getTimeZone() {
        return json.optString("TimeZone", "");
    }

    public String getAddress() {
        // Street and city are joined directly, with nothing between them.
        return json.optString("StreetAddress", "") + json.optString("City", "");
    }

    /**
     * Caches a row's child views so a reused row can be refilled without looking each child up
     * again; stored under view_holder_tag_id.
     */
    public static class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public NetworkImageView imageView;
        public TextView locationView;
        public ImageView overflowView;
        public View savedView;
    }

    /**
     * hero picks the larger layout only when a new row is inflated; a passed-in savedView keeps
     * whatever layout it already has. showAsSaved decides whether the saved marker may appear at
     * all.
     */
    public View getView(final Activity activity, boolean hero, View savedView, final boolean showAsSaved) {
        if (savedView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View v;
            if (hero) {
                // Inflated with no parent, so layout params on the XML root are not applied.
                v = inflater.inflate(R.layout.list_item_event_hero, null);
            } else {
                v = inflater.inflate(R.layout.list_item_event, null);
            }
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) v.findViewById(R.id.eventLargeText);
            viewHolder.subtitleView = (TextView) v.findViewById(R.id.eventSmallText);
            viewHolder.locationView = (TextView) v.findViewById(R.id.eventLocation);
            viewHolder.overflowView = (ImageView) v.findViewById(R.id.overflow);
            viewHolder.savedView = v.findViewById(R.id.saved);
            viewHolder.imageView = (NetworkImageView) v.findViewById(R.id.eventImage);

            v.setTag(R.id.view_holder_tag_id, viewHolder);
            savedView = v;
        }

        final ViewHolder holder = (ViewHolder) savedView.getTag(R.id.view_holder_tag_id);
        holder.titleView.setText(getName());
        holder.subtitleView.setText(getDateRange(activity));
        holder.locationView.setText(getAddress());
        // The overflow view is looked up again on every bind, which replaces the reference cached
        // in the holder.
        holder.overflowView = (ImageView) savedView.findViewById(R.id.overflow);
        holder.imageView.setImageUrl(getImageUrl(), ApiClient.getImageLoader());

        // Tints the overflow icon with the tint color from the mobile config.
        IconHelper.setIconTint(holder.overflowView, MobileConfigManager.getInstance().getConfig().getIosTintColor());

        holder.overflowView.setClickable(true);
        // A new listener is set on every bind, so it captures this Event and this activity instead
        // of whichever event the reused row showed before.
        holder.overflowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View overflow) {
                // Posting defers building the popup until the current click dispatch has finished.
                overflow.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopupMenu(overflow);
                    }

                    private void showPopupMenu(final View view) {

                        final PopupMenu menu = new PopupMenu(view.getContext(), view);
                        // Item 1's label is chosen from the saved state at the moment the popup
                        // opens.
                        if (EventsManager.getInstance().isSaved(getId())) {
                            menu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.view_event_remove_button);
                        } else {
                            menu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.view_event_save_button);
                        }
                        menu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.view_event_view_button);

                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                boolean handled = false;
                                switch (item.getItemId()) {
                                    case 1:
                                        // When promptLoginIfNeeded returns true, nothing is
                                        // toggled and the click is reported as unhandled.
                                        if (!LoginGuard.promptLoginIfNeeded(activity)) {
                                            // The saved state is checked again, since it may have
                                            // changed between opening the popup and picking the
                                            // item.
                                            if (EventsManager.getInstance().isSaved(getId())) {
                                                EventsManager.getInstance().removeEvent(getId());
                                            } else {
                                                EventsManager.getInstance().saveEvent(Event.this);
                                            }
                                            handled = true;
                                        }
                                        break;
                                    case 2:
                                        openDetail(view.getContext());
                                        handled = true;
                                        break;
                                }

                                // Returns false for a blocked toggle or an unknown item id.
                                return handled;
                            }
                        });

                        menu.show();
                    }
                });
            }
        });
        // The marker shows only when showAsSaved is set and EventsManager holds this ID. It is
        // hidden explicitly otherwise, so a reused row does not keep an earlier event's marker.
        if (showAsSaved && EventsManager.getInstance().isSaved(getId())) {
            holder.savedView.setVisibility(View.VISIBLE);
        } else {
            holder.savedView.setVisibility(View.GONE);
        }

        return savedView;
    }

    protected void openDetail(Context context) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        // The detail screen reads the full JSON from event_json and rebuilds an Event from it.
        intent.putExtra("event_json", getJson().toString());
        context.startActivity(intent);
    }
}
