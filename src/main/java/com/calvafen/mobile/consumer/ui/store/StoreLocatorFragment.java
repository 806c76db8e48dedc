/*
 * Searches stores by typed text or by coordinates through StoreSearchService and lists the valid
 * results as StoreSummaryView rows. A tapped row reaches the host activity when it implements
 * StoreSelectionListener. On a first creation, the arguments choose an opening search: a query
 * first, then coordinates, then the device location. The device-location path checks the
 * fine-location permission, connects a GoogleApiClient and feeds the last known location back into
 * updateLocation. Both kinds of search share storesListener and errorCallback. onPause cancels
 * pending requests and onStop disconnects the location client.
 */
package com.calvafen.mobile.consumer.ui.store;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponseEntry;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DimensionUtils;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.v2.location.StoreSearchService;
import com.calvafen.mobile.consumer.views.StoreSummaryView;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

/**
 * Store search by place or by the device location; a tapped store goes to the host's
 * StoreSelectionListener. Used as the store-locator tab and inside StoresActivity.
 */
public class StoreLocatorFragment extends AbstractBaseFragment {
    private static final AppLogger LOG = new AppLogger(StoreLocatorFragment.class);
    private static final String ARG_QUERY = "query";
    private static final String ARG_LATITUDE = "latitude";
    private static final String ARG_LONGITUDE = "longitude";
    private static final String ARG_NEAR_ME = "nearMe";
    /**
     * Request code that onRequestPermissionsResult matches to resume the location lookup.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 7;

    /**
     * Filled by AndroidSupportInjection in onAttach.
     */
    @Inject
    StoreSearchService storeService;

    private EditText queryView;
    private LinearLayout storeList;
    private View emptyView;
    /**
     * Built on the first device-location lookup and reused for later ones.
     */
    private GoogleApiClient locationClient;
    /**
     * The last location passed to updateLocation, returned by getLocation. It stays null until one
     * arrives.
     */
    private Location location;

    public static StoreLocatorFragment newInstance(String query, Double latitude, Double longitude, boolean nearMe) {
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        // Coordinates are stored only as a pair. onCreateView tests ARG_LATITUDE alone to choose a
        // nearby search.
        if (latitude != null && longitude != null) {
            args.putDouble(ARG_LATITUDE, latitude);
            args.putDouble(ARG_LONGITUDE, longitude);
        }
        args.putBoolean(ARG_NEAR_ME, nearMe);
        StoreLocatorFragment fragment = new StoreLocatorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection comes before super.onAttach, so storeService is set before any search can
        // start.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_locator, container, false);
        queryView = (EditText) view.findViewById(R.id.store_search_query);
        storeList = (LinearLayout) view.findViewById(R.id.store_list);
        emptyView = view.findViewById(R.id.store_list_empty);
        view.findViewById(R.id.store_search_button).setOnClickListener(v -> search(queryView.getText().toString()));
        // Passing null asks updateLocation to look up the device location.
        view.findViewById(R.id.store_near_me_button).setOnClickListener(v -> updateLocation(null));
        queryView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled. Other actions return false so the
            // EditText handles them itself.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(queryView.getText().toString());
                return true;
            }
            return false;
        });

        // The tab version has no arguments and waits for the user or for updateLocation.
        Bundle args = getArguments();
        // The opening search runs only on first creation; a recreated view does not repeat it. A
        // non-empty query wins over coordinates, which win over near-me. StoresActivity's near-me
        // intent carries neither a query nor coordinates, so it sets nearMe.
        if (args != null && savedInstanceState == null) {
            if (!TextUtils.isEmpty(args.getString(ARG_QUERY))) {
                queryView.setText(args.getString(ARG_QUERY));
                search(args.getString(ARG_QUERY));
            } else if (args.containsKey(ARG_LATITUDE)) {
                searchNear(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE));
            } else if (args.getBoolean(ARG_NEAR_ME)) {
                updateLocation(null);
            }
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting here means the next updateLocation must connect again.
        if (locationClient != null) {
            locationClient.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending store requests are dropped, so no response will arrive to hide the spinner. It
        // is hidden here instead.
        storeService.cancelAll();
        hideLoading();
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Searches around the given location; without one the device's last known location is looked
     * up first (asking for the permission when needed).
     */
    public void updateLocation(Location newLocation) {
        // A given location is remembered and searched at once, with no permission check.
        if (newLocation != null) {
            location = newLocation;
            searchNear(newLocation.getLatitude(), newLocation.getLongitude());
        } else if (getActivity() == null) {
            LOG.warn("Location update without an activity");
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which calls updateLocation(null)
            // again once access is granted.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            if (locationClient == null) {
                // The client is built with the current activity. Its onConnected callback is the
                // only path that turns the device location into a search.
                locationClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle connectionHint) {
                                Location last = LocationServices.FusedLocationApi.getLastLocation(locationClient);
                                // No last location is known, for example before any fix, so the
                                // user only sees a toast.
                                if (last == null) {
                                    Toaster.showToastResource(R.string.store_location_unavailable);
                                } else {
                                    // Calling back with a non-null location takes the first
                                    // branch: it stores the location and searches nearby.
                                    updateLocation(last);
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {
                                LOG.warn("Location connection suspended: " + cause);
                            }
                        })
                        .build();
            }
            // Connecting an already connected client does nothing. Disconnecting first makes
            // onConnected run again, so a second tap reads a fresh last location.
            if (locationClient.isConnected()) {
                locationClient.disconnect();
            }
            locationClient.connect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateLocation(null);
            } else {
                Toaster.showToastResource(R.string.perm_denied);
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void search(String query) {
        // Text that is blank after trimming sends no request. The trimmed text is what gets sent.
        if (TextUtils.isEmpty(query.trim())) {
            return;
        }
        if (getActivity() != null) {
            DimensionUtils.hideKeyboard(getActivity());
        }
        showLoading();
        storeService.requestStoreSearch(false, query.trim(), null, storesListener, errorCallback);
    }

    private void searchNear(double latitude, double longitude) {
        showLoading();
        storeService.requestNearbyStores(false, latitude, longitude, null, storesListener, errorCallback);
    }

    /**
     * Runs for both text and nearby searches. It hides the spinner first, then stops if the view
     * is gone or the fragment is detached. Each response replaces the whole list.
     */
    private final Response.Listener<StoreSearchResponse> storesListener = response -> {
        hideLoading();
        if (storeList == null || getActivity() == null) {
            return;
        }
        storeList.removeAllViews();
        for (final StoreSearchResponseEntry entry : response.getStores()) {
            // An entry, or the store inside it, that fails isValid gets no row. If none pass, the
            // empty view shows.
            if (!entry.isValid() || !entry.getStore().isValid()) {
                continue;
            }
            StoreSummaryView row = new StoreSummaryView(getActivity());
            row.setStore(entry);
            // The entry is captured per row. The host is checked at tap time, so a host that is
            // not a StoreSelectionListener simply ignores taps.
            row.setOnClickListener(v -> {
                if (getActivity() instanceof StoreSelectionListener) {
                    ((StoreSelectionListener) getActivity()).onStoreSelected(entry.getStore());
                }
            });
            storeList.addView(row);
        }
        emptyView.setVisibility(storeList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    };

    /**
     * A service error shows the server's message. A network error shows the default error toast.
     */
    private final ApiCallback errorCallback = new ApiCallback() {
        @Override
        public void onServiceError(ApiResponse response) {
            hideLoading();
            Toaster.showToastMessage(response.getErrorMessage());
        }

        @Override
        public void onNetworkError(ApiResponse response) {
            hideLoading();
            Toaster.showDefaultError();
        }
    };

    @Override
    protected AppLogger getLogger() {
        return LOG;
    }
}
