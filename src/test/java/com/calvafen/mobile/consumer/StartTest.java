package com.calvafen.mobile.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start paths of the README's start command: a plain launch and a deep-link launch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    @Test
    public void plainLaunchEndsOnTheHomeTabs() {
        Activity screen = new AppDriver().launch(null);
        assertEquals("MainActivity", screen.getClass().getSimpleName());
        List<String> texts = AppDriver.visibleTexts(screen);
        // The failure message is the whole list of visible texts, so a failed run shows what the
        // screen held.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Home", "Shop", "Stores", "Rewards")));
    }

    @Test
    public void productLinkOpensTheProductItRequests() {
        AppDriver driver = new AppDriver();
        // A plain launch first loads the mobile config that routing the link reads.
        driver.launch(null);
        // Clearing here leaves only the deep-link launch's requests for the loop below to inspect.
        AppDriver.sentRequests().clear();
        Activity screen = driver.launch("com.calvafen.mobile://product/WT110");
        assertEquals("ProductDetailActivity", screen.getClass().getSimpleName());
        assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).contains("Ribbed Knit Tee"));
        boolean requested = false;
        for (com.android.volley.Request<?> request : AppDriver.sentRequests()) {
            // One request whose URL holds both the endpoint name and the product code is enough.
            requested |= request.getUrl().contains("productdetails") && request.getUrl().contains("WT110");
        }
        assertTrue(requested);
    }
}
