/*
 * Holds the process-wide list of saved events, keeps WishlistManager in step with it, and notifies
 * named listeners whenever the list changes. Lookups, saves and removals all match events by ID.
 * fetchEvent answers from a 20-entry LRU cache keyed by ID, or else requests the event endpoint
 * and caches the parsed event before calling back.
 */
package com.calvafen.mobile.consumer.events;

import android.util.LruCache;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Events manager. Keeps the list of saved events and fetches single events.
 *
 */
public class EventsManager {

    private static final AppLogger log = new AppLogger(EventsManager.class);

    private static EventsManager instance;

    /**
     * Returned live by getEvents and handed to listeners. saveEvent does not check for duplicates,
     * so saving one ID twice adds two entries.
     */
    private List<Event> events = new ArrayList<Event>();

    /**
     * Keyed by name, so registering again under an existing name replaces the earlier listener.
     */
    private Map<String, SavedEventsListener> savedEventsListeners = new HashMap<String, SavedEventsListener>();

    /**
     * Holds at most 20 fetched events and evicts the least recently used one.
     */
    private LruCache<String, Event> cache = new LruCache<String, Event>(20);

    private EventsManager() {
    }

    public synchronized static EventsManager getInstance() {
        if (instance == null) {
            instance = new EventsManager();
        }

        return instance;
    }

    public void registerListener(String name, SavedEventsListener listener) {
        savedEventsListeners.put(name, listener);
    }

    /**
     * Logs every registered name first, then passes the same live list to each listener.
     */
    private void notifyListeners() {
        log.info("Calling saved events change listeners");
        for (String s : savedEventsListeners.keySet()) {
            log.debug(s);
        }

        for (SavedEventsListener listener : savedEventsListeners.values()) {
            listener.onSavedEventsChanged(getEvents());
        }
    }

    public List<Event> getEvents() {
        return events;
    }

    public boolean isSaved(String id) {
        boolean found = false;
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getId().equals(id)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Listeners run before WishlistManager is updated, so they see the new list first.
     */
    public void saveEvent(Event event) {
        events.add(event);
        notifyListeners();
        WishlistManager.getInstance().saveItem(event.getId());
    }

    public void removeEvent(String id) {
        // Removes only the first event with a matching ID and stops. An unknown ID changes nothing
        // and notifies no one.
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getId().equals(id)) {
                events.remove(i);
                notifyListeners();
                WishlistManager.getInstance().removeItem(id);
                return;
            }
        }
    }

    /**
     * Fetch an event from the cache, and if not cached go to network
     * 
     * @param id Id of the event to fetch
     * @param listener Callback for a fetched event
     * @return Request tag, can be used to cancel fetching 
     */
    public String fetchEvent(final String id, final Response.Listener<Event> listener) {
        log.debug("Getting event: " + id);
        // A cache hit calls back synchronously and returns null, since there is no request to
        // cancel.
        Event eventFromCache = cache.get(id);
        if (eventFromCache != null) {
            log.debug("Found in cache: " + id);
            listener.onResponse(eventFromCache);
            return null;
        } else {
            log.debug("Going to network: " + id);
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("merchantID", CalvaFenApplication.getInstance().merchantId);
            urlParams.put("eventID", id);
            // The tag depends only on the ID, so all pending fetches for one ID share it and
            // cancelRequests cancels them together.
            String tag = "EventsManager_" + id;
            // On success the parsed event is cached under the requested ID rather than any ID in
            // the response. Errors go only to a new ApiCallback, which is never given the
            // listener, so the listener is not called on failure.
            ApiClient.getJson(
                    tag,
                    false,
                    urlParams,
                    "event",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            final Event event = new Event(json);
                            cache.put(id, event);
                            listener.onResponse(event);
                        }
                    },
                    new ApiCallback()
            );
            return tag;
        }
    }
    
    /**
     * Cancel a request for the given tag
     * @param tag Tag of the request to cancel
     */
    public void cancelRequests(String tag) {
        // The null tag returned on a cache hit is ignored.
        if (tag != null) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
    }

    public interface SavedEventsListener {
        public void onSavedEventsChanged(List<Event> events);
    }
}
