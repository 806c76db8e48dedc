/*
 * Deep link for a storesearch host that opens StoresActivity in one of three modes: a text
 * location query, a latitude and longitude pair, or near-me search. The URI constructor reads the
 * location, lat and long query values. The no-argument constructor leaves all three absent, so it
 * always leads to near-me. getRouteName rebuilds the route from the same fields and records an
 * analytics event for the mode it picks.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;

import java.util.Locale;

public class StoreSearchDeepLink extends DeepLinkRoute {
    private final Optional<String> location;
    private final Optional<Double> latitude;
    private final Optional<Double> longitude;

    public StoreSearchDeepLink(Uri uri) {
        final String resourceType = hostOf(uri);
        if (!resourceType.equalsIgnoreCase("storesearch")) {
            throw new IllegalArgumentException("Resource type isn't storesearch");
        }
        location = Optional.fromNullable(uri.getQueryParameter("location"));
        // A lat or long that is missing or not a number becomes absent; for example "lat=abc"
        // gives absent. Bad input therefore falls back to another mode instead of throwing.
        latitude = parseOptionalDouble(uri.getQueryParameter("lat"));
        longitude = parseOptionalDouble(uri.getQueryParameter("long"));
    }

    public StoreSearchDeepLink() {
        location = Optional.absent();
        latitude = Optional.absent();
        longitude = Optional.absent();
    }


    private static Optional<Double> parseOptionalDouble(final String str) {
        if (str == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(Double.parseDouble(str));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    @Override
    public Intent createIntent(Context context) {
        // location wins over coordinates. Coordinates need both lat and long, so a lat on its own
        // falls through to near-me.
        if (location.isPresent()) {
            return StoresActivity.createQueryIntent(context, location.get());
        }
        if (latitude.isPresent() && longitude.isPresent()) {
            return StoresActivity.createLatLongIntent(context, latitude.get(), longitude.get());
        }
        return StoresActivity.createNearMeIntent(context);
    }

    @Override
    protected String getRouteName() {
        String route;
        // Each call sends an analytics event for location and coordinate routes, so calling this
        // repeatedly tracks repeatedly. The plain route sends none.
        if (location.isPresent()) {
            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                    new TrackingEvent("LAYOUT",
                            EventType.STORE,
                            AnalyticsEvent.ZIPCODE_LOOKUP, "", 0));
            route = String.format(Locale.US, "storesearch?location=%s", Uri.encode(location.get()));
        } else if (latitude.isPresent() && longitude.isPresent()) {
            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                    new TrackingEvent("LAYOUT",
                            EventType.STORE,
                            AnalyticsEvent.CURRENT_LOCATION, "", 0));
            // %f prints six decimals; for example lat 40.5 and long -73.25 give
            // "storesearch?lat=40.500000&long=-73.250000".
            route = String.format(Locale.US, "storesearch?lat=%f&long=%f", latitude.get(), longitude.get());
        } else {
            route = "storesearch";
        }
        return route;
    }
}
