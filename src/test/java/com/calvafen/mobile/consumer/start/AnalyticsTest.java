/*
 * Verifies analytics hits by reading the SDK's debug log, as Robolectric captures it. The test
 * taps the Account tab and the rate-the-app cell, polls the log until the rating page hit appears,
 * then counts how often each expected parameter shows up. hitsUntil is static and package-visible,
 * so other tests can reuse it once they have switched debug logging on.
 */
package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tracking through the delegate the app configures (Adobe, from its config asset): the hits the
 * Adobe SDK queues, as its debug log reports them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class AnalyticsTest {
    /** The Adobe hits queued so far (decoded), once one with {@code last} in it has been queued. */
    static List<String> hitsUntil(String last) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds. Each pass idles the main looper so posted work
        // runs, then rebuilds the list from the whole log, so earlier hits are included and none
        // is counted twice.
        List<String> hits = new ArrayList<>();
        for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            hits.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains("Request Queued (")) hits.add(Uri.decode(item.msg));
            }
            // Stops only when the newest queued hit contains the marker. A match in an earlier hit
            // keeps it polling.
            if (!hits.isEmpty() && hits.get(hits.size() - 1).contains(last)) return hits;
        }
        // On timeout, the message lists every hit seen in the last pass, to show what was queued
        // instead.
        throw new AssertionError("no hit with " + last + " in " + hits);
    }

    /**
     * Counts the hits that contain the fragment, not the number of times it occurs inside one hit.
     */
    private static int count(List<String> hits, String part) {
        int n = 0;
        for (String hit : hits) n += hit.contains(part) ? 1 : 0;
        return n;
    }

    @Test
    public void tabViewAndLayoutTapReachAdobeOnceWithTheirParams() throws Exception {
        AppDriver.startBackend();
        AppDriver driver = new AppDriver();
        Activity main = driver.launch(null);
        // Debug logging is switched on before the taps, so their queued requests appear in the log
        // that hitsUntil reads.
        com.adobe.mobile.Config.setDebugLogging(true);
        Ui.tap(driver, main, "Account");
        Ui.tap(driver, main, "Rate the app");
        List<String> hits = hitsUntil("&pageName=IN_APP_RATING&");
        // The tab view and the tapped link must each be queued exactly once. The surrounding &
        // delimiters keep a longer value from matching.
        assertEquals(hits.toString(), 1, count(hits, "&pageName=Account&aid="));
        assertEquals(1, count(hits, "&prop29=calvafen://inappratings&"));
        // The layout tap's hit is expected just before the final rating page view, so it is taken
        // as the second-to-last hit.
        String tap = hits.get(hits.size() - 2);
        assertTrue(tap, tap.contains("&prop30=Rate the app&") && tap.contains("&evar20=Rate the app::calvafen://inappratings&"));
    }
}
