package com.calvafen.mobile.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.session.GcmRegistration;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import backend.StandInServer;

/**
 * Does the host's part of a start under Robolectric: starts the backend stand-in, points the app's
 * backend setting at it, launches the launcher activity (optionally with a deep link as its data),
 * follows the activities it starts until the screen settles, and reads what that screen shows.
 */
public class AppDriver {
    /**
     * Every activity this driver built, in start order; uncover() walks it from the end to find
     * the screen beneath a finished one, and a new launch tears them all down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Maps each started activity to the one that started it, so a result passed on with
     * FLAG_ACTIVITY_FORWARD_RESULT can be traced back to the screen that asked.
     */
    private final Map<Activity, Activity> starters = new HashMap<>();
    /** The intents the app handed to other apps (no component: dialer, mail, store), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * Installs the device keystore stand-in as the platform does at process start, before the
     * Application is created (registered in META-INF/services; Robolectric runs it for each test).
     */
    public static final class DeviceKeystore implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            // Removed first because addProvider does nothing when a provider of that name is
            // already installed, which would leave the old one in place.
            java.security.Security.removeProvider("AndroidKeyStore");
            java.security.Security.addProvider(new standin.keystore.AndroidKeyStoreProvider());
        }
    }

    /** Starts the stand-in (port: -Dbackend.port, else its default) and points the app's URL settings at it. */
    public static String startBackend() throws Exception {
        // Integer.getInteger falls back to DEFAULT_PORT when the property is missing or not a
        // number.
        String base = StandInServer.start(Integer.getInteger("backend.port", StandInServer.DEFAULT_PORT));
        for (AppConfig.ConfigKey key : new AppConfig.ConfigKey[]{AppConfig.ConfigKey.URL_BACKEND,
                AppConfig.ConfigKey.URL_SEARCH, AppConfig.ConfigKey.URL_PRODUCT_IMAGE_BASE,
                AppConfig.ConfigKey.URL_PROMOTION_IMAGE_BASE, AppConfig.ConfigKey.URL_EVENT_IMAGE_BASE}) {
            AppConfig.setValue(key, base);
        }
        // The app registers the device (GCM, then the backend) as it starts, which under Robolectric
        // is before the backend is up: that start step runs again now that the backend answers.
        watchRequests();
        GcmRegistration.registerWithGcm();
        return base;
    }

    /**
     * Launches the launcher activity and follows started activities; returns the last one. The
     * screens of an earlier launch are closed first, as when the user left the app.
     */
    public Activity launch(String deepLink) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (deepLink != null) {
            // A deep link replaces the launcher intent with ACTION_VIEW and the link as its data.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        }
        // setClass makes the intent explicit, so the launcher activity receives it whatever its
        // action.
        return launch(intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), WaitForMobileConfigActivity.class));
    }

    /**
     * Launches the app as its own restart does, which loads the mobile config again (a process
     * loads it once): after a test changed the stand-in's config.
     */
    public Activity relaunch() {
        return launch(WaitForMobileConfigActivity.createResetConfigIntent(org.robolectric.RuntimeEnvironment.getApplication()));
    }

    private Activity launch(Intent intent) {
        // Screens already destroyed are skipped because they have run onDestroy; the rest go
        // through pause and stop first, as the lifecycle order requires.
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        controllers.clear();
        starters.clear();
        // The request queue may be a new one since the last launch; watching again keeps settle()
        // waiting on it.
        watchRequests();
        return follow(start(WaitForMobileConfigActivity.class, intent));
    }

    /**
     * Follows the activities that {@code current} starts until one stays; returns it. As on a
     * device, the screen left behind is stopped, and destroyed when it finished; a screen that
     * finishes without starting another uncovers the one under it.
     */
    public Activity follow(Activity current) {
        // At most 20 hops, so screens that keep starting each other end the loop. After the 20th
        // hop the last started screen is returned without being settled.
        for (int step = 0; step < 20; step++) {
            settle(current);
            Intent next = shadowOf(current).getNextStartedActivity();
            // An intent without a component goes to another app: it is recorded in outside, and
            // the current screen counts as having started nothing.
            if (next == null || next.getComponent() == null) {
                if (next != null) outside.add(next);
                if (!current.isFinishing()) return current;
                // A finishing screen that started nothing is gone; the one under it comes back and
                // is followed in turn.
                Activity under = uncover(current);
                if (under == null) return current;
                current = under;
                continue;
            }
            ActivityController<?> left = controllerOf(current);
            if (left != null) {
                // The left screen is stopped before the next one is built, and destroyed only when
                // it called finish().
                left.pause().stop();
                if (current.isFinishing()) left.destroy();
            }
            Activity starter = current;
            current = start(classOf(next), next);
            // Kept for uncover(), which follows this chain when results are forwarded.
            starters.put(current, starter);
        }
        return current;
    }

    /** Goes back from {@code current} as the back key does; returns the screen that stays. */
    public Activity back(Activity current) {
        // With the default back behaviour the screen finishes, and follow() then uncovers the one
        // under it.
        current.onBackPressed();
        return follow(current);
    }

    /**
     * Destroys a finished screen and brings back the one under it, handing it the result when it
     * started the finished one for a result; null when none is left.
     */
    private Activity uncover(Activity finished) {
        ActivityController<?> left = controllerOf(finished);
        if (left == null) return null;
        left.pause().stop().destroy();
        // Dropped from the list so later lookups and launches no longer see it.
        controllers.remove(left);
        // From the newest down, the first screen not yet destroyed is the one directly under the
        // finished screen.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> under = controllers.get(i);
            if (under.get().isDestroyed()) continue;
            // Restarted but not resumed yet: the result is handed over first, so onActivityResult
            // runs before onResume as on a device.
            under.restart();
            try {
                // A screen started with FLAG_ACTIVITY_FORWARD_RESULT answers its starter's caller.
                Activity asked = finished;
                // containsKey stops the walk at the screen the launch itself built, which has no
                // starter.
                while ((asked.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && starters.containsKey(asked)) {
                    asked = starters.get(asked);
                }
                // The request is identified by the intent of the screen that asked; code and data
                // come from the finished screen.
                shadowOf(under.get()).receiveResult(asked.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            } catch (NullPointerException startedWithoutResult) {
                // started by startActivity: no result goes back
            }
            return under.resume().get();
        }
        return null;
    }

    private ActivityController<?> controllerOf(Activity activity) {
        // Matched by identity, so each controller is found only for its own activity instance.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) return controller;
        }
        return null;
    }

    /**
     * Static, so shared by every driver in the JVM. Synchronized because Volley's event callbacks
     * may run on its worker threads while the test thread reads these.
     */
    private static final Set<Request<?>> inFlight = Collections.synchronizedSet(new HashSet<Request<?>>());
    private static final List<Request<?>> sent = Collections.synchronizedList(new ArrayList<Request<?>>());
    /**
     * The queue the listener is on; a second listener on the same queue would record every request
     * twice.
     */
    private static RequestQueue watched;

    /** The Volley requests the app sent since the first launch (or the last clear()), oldest first. */
    public static List<Request<?>> sentRequests() {
        return sent;
    }

    /** Keeps track of the app's Volley requests from now on, so that settle() can wait for them. */
    private static void watchRequests() {
        RequestQueue queue = ApiClient.getRequestQueue();
        if (queue == watched) return;
        watched = queue;
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.remove(request);
        });
    }

    /**
     * Pumps the main looper (where Volley delivers) until no Volley request is in flight and the
     * looper has stayed idle for a moment.
     */
    public static void settle(Activity activity) {
        watchRequests();
        // Capped at 30 s: a request that never finishes ends the wait instead of hanging the test,
        // and settle() returns without an error.
        long deadline = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            // Read before idle() runs, so work queued just now still resets the quiet window.
            boolean busy = !inFlight.isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) quietSince = System.currentTimeMillis();
            // Returns only after more than 300 ms of passes with nothing queued or in flight. A
            // response arriving 100 ms into a quiet spell starts the count again.
            if (System.currentTimeMillis() - quietSince > 300) return;
            try {
                // Volley's network threads run in real time, so the loop sleeps between passes
                // rather than spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The started class must be on the test classpath; an unknown one fails the test here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already showing.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The texts of the TextViews (buttons included) that show on the screen, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) return;
        // getGlobalVisibleRect is false for a view wholly outside the window, e.g. scrolled out of
        // sight.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The view as drawn, in a bitmap of its size. */
    public static Bitmap drawn(View view) {
        // createBitmap rejects a zero width or height; a view not yet laid out still yields a 1×1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        Bitmap bitmap = drawn(activity.getWindow().getDecorView());
        // Creates the folder on a fresh checkout; the stream below needs it to exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
