/*
 * Before every case the backend starts with HasGeofencing on, the device fix is put near Union
 * Square through the location system property, and fine location is granted. Each case then
 * launches home and drains the app's background work with runJobs. The Jobs shadow catches
 * JobIntentService.enqueueWork calls in a static queue. runJobs keeps settling the screen and
 * running each queued intent in a freshly built service until the queue stays empty. Outcomes are
 * read from NotificationsTest.shown(), GeofenceManager's stored fences and
 * AppDriver.sentRequests(), and time moves by idling the main looper.
 */
package com.calvafen.mobile.consumer.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.android.volley.Request;
import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.session.GeofenceManager;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import backend.StandInServer;

/**
 * Store geofences: the fences near the device are registered as the home screen
 * resumes; entering one shows the store's notification, at most once per fence per 20 minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = GeofenceTest.Jobs.class)
public class GeofenceTest {
    private static final String NEAR_UNION_SQUARE = "37.7890,-122.4070";
    private final AppDriver driver = new AppDriver();

    /** Keeps the work the app enqueues; Robolectric's JobScheduler keeps the job but drops its work. */
    @Implements(JobIntentService.class)
    public static class Jobs {
        /**
         * The list is synchronized because enqueueWork can be called from any thread; runJobs
         * removes entries as it runs them.
         */
        static final List<Intent> queued = Collections.synchronizedList(new ArrayList<Intent>());

        @Implementation
        protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
            // Copying the intent leaves the caller's intent untouched, and the component is set so
            // that runJobs can find which service class to build.
            queued.add(new Intent(work).setComponent(component));
        }
    }

    /** Runs the queued work in its service, as the system does, until the app is quiet. */
    private static void runJobs(Activity screen) throws Exception {
        // The queue is checked again after every settle, so work enqueued while a job runs is also
        // run before the method returns.
        for (AppDriver.settle(screen); !Jobs.queued.isEmpty(); AppDriver.settle(screen)) {
            Intent work = Jobs.queued.remove(0);
            // buildService(...).create() calls the service's onCreate, and asSubclass fails at
            // once if the component is not a JobIntentService.
            JobIntentService service = (JobIntentService) Robolectric.buildService(
                    Class.forName(work.getComponent().getClassName()).asSubclass(JobIntentService.class), work).create().get();
            // onHandleWork is protected, so it is called through reflection; it runs on the test
            // thread and finishes before the next settle.
            ReflectionHelpers.callInstanceMethod(JobIntentService.class, service, "onHandleWork",
                    ReflectionHelpers.ClassParameter.from(Intent.class, work));
        }
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static long actionRequests() {
        // The count covers only requests for the action of fence GF-S1, the Union Square store in
        // this seed.
        return AppDriver.sentRequests().stream().map(Request::getUrl).filter(u -> u.contains("v1/geofence/GF-S1/action")).count();
    }

    @Before
    public void deviceNearAStore() throws Exception {
        AppDriver.startBackend();
        // Geofencing is switched on in the seed before the app launches and fetches its config.
        StandInServer.seed().getAsJsonObject("mobileConfig").getAsJsonObject("settings").addProperty("HasGeofencing", "true");
        System.setProperty(FusedLocationProviderApi.LOCATION_PROPERTY, NEAR_UNION_SQUARE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void enteringAStoreFenceShowsItsNotification() throws Exception {
        Activity home = driver.launch(null);
        runJobs(home);
        // The fix already lies inside one fence, so launching alone registers the four nearby
        // fences and shows exactly one notification.
        assertEquals(4, GeofenceManager.getStoredGeofences().size());
        assertEquals(1, NotificationsTest.shown().size());
        Notification notification = NotificationsTest.shown().get(0);
        assertEquals("Calvafen Union Square", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Welcome in! Show this for a free coffee at the bar.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Opening the notification has to land on the store list showing that store.
        Activity stores = NotificationsTest.open(driver, notification);
        assertEquals(StoresActivity.class, stores.getClass());
        assertTrue(AppDriver.visibleTexts(stores).toString(), AppDriver.visibleTexts(stores).contains("Calvafen Union Square"));
    }

    @Test
    public void aFixThatComesAfterTheStartRegistersTheFences() throws Exception {
        // The app starts without a fix. Once a fix appears, idling ten seconds of main-looper time
        // and running jobs again must still register the four fences.
        System.clearProperty(FusedLocationProviderApi.LOCATION_PROPERTY);
        Activity home = driver.launch(null);
        runJobs(home);
        System.setProperty(FusedLocationProviderApi.LOCATION_PROPERTY, NEAR_UNION_SQUARE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        runJobs(home);
        assertEquals(4, GeofenceManager.getStoredGeofences().size());
    }

    @Test
    public void aFenceAsksForItsNotificationAtMostOncePer20Minutes() throws Exception {
        Activity home = driver.launch(null);
        runJobs(home);
        assertEquals(1, actionRequests());
        LocationServices.GeofencingApi.deliverTransitions(at(37.80, -122.44));
        LocationServices.GeofencingApi.deliverTransitions(at(37.7890, -122.4070));
        runJobs(home);
        // The request count stays at 1, so the app itself does not ask again within 20 minutes; it
        // is not the server that declines.
        assertEquals(1, actionRequests());
        assertEquals(1, NotificationsTest.shown().size());

        // Idling 21 minutes passes the 20-minute window, so the next leave and re-entry must send
        // a second action request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        LocationServices.GeofencingApi.deliverTransitions(at(37.80, -122.44));
        LocationServices.GeofencingApi.deliverTransitions(at(37.7890, -122.4070));
        runJobs(home);
        assertEquals(2, actionRequests());
    }
}
