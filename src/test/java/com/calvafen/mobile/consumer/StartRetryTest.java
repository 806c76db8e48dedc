package com.calvafen.mobile.consumer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.gpshopper.charlotterusse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A failed mobile-config load shows the retry panel; retry loads it once the backend answers. */
@RunWith(RobolectricTestRunner.class)
public class StartRetryTest {
    @Test
    public void failedConfigLoadShowsRetryPanel() throws Exception {
        // Nothing is expected to answer on port 1, so the mobile-config load fails.
        AppConfig.setValue(AppConfig.ConfigKey.URL_BACKEND, "http://127.0.0.1:1/api/");
        AppDriver driver = new AppDriver();
        Activity splash = driver.launch(null);
        assertEquals("WaitForMobileConfigActivity", splash.getClass().getSimpleName());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.bad_network_frame).getVisibility());

        AppDriver.startBackend();
        splash.findViewById(R.id.retry_request_button).performClick();
        assertEquals("MainActivity", driver.follow(splash).getClass().getSimpleName());
    }
}
