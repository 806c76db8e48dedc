/*
 * Checks what a signed-in customer sees of past purchases: the order history list leading to an
 * order's detail, and the closet of bought products. Before each test the backend starts and the
 * driver signs in. Each test then opens its screen by link and matches the product names shown.
 */
package com.calvafen.mobile.consumer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.ui.account.OrderDetailActivity;
import com.calvafen.mobile.consumer.ui.account.OrderHistoryActivity;
import com.calvafen.mobile.consumer.ui.product.MyClosetActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The signed-in customer's past orders (order history link) and what she bought (my closet link). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrdersTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void signIn() throws Exception {
        AppDriver.startBackend();
        Ui.signIn(driver);
    }

    @Test
    public void historyOpensTheOrderDetail() {
        Activity history = driver.launch("com.calvafen.mobile://orderhistory");
        assertEquals(OrderHistoryActivity.class, history.getClass());
        // Takes the first shown text starting with "Order #" as the row to tap; get() throws
        // NoSuchElementException if no such row is shown.
        String order = AppDriver.visibleTexts(history).stream().filter(t -> t.startsWith("Order #")).findFirst().get();
        Activity detail = Ui.tap(driver, history, order);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        List<String> shown = AppDriver.visibleTexts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Linen Button Shirt", "Canvas Crossbody")));
    }

    @Test
    public void myClosetShowsWhatWasBought() {
        Activity closet = driver.launch("com.calvafen.mobile://mycloset");
        assertEquals(MyClosetActivity.class, closet.getClass());
        List<String> shown = AppDriver.visibleTexts(closet);
        // The closet is expected to show the same two product names as the order detail above.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Linen Button Shirt", "Canvas Crossbody")));
    }
}
