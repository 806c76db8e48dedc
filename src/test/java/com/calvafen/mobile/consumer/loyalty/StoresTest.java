/*
 * Drives the app's store screens under Robolectric and asserts on the texts they show: the nearby
 * list and a store page, place search, storesearch links, the top bar's store locator item, the
 * case with no location fix, choosing a store, the pickup store at checkout and the region picker.
 * Each test starts the backend, grants fine location and sets a location property first, and that
 * property is cleared after every test. Order checks compare positions in the visible text list,
 * so a store that ranks higher must appear above a lower one.
 */
package com.calvafen.mobile.consumer.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.gpshopper.charlotterusse.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StandInServer;

/**
 * Stores: the Stores tab near the device and by place, a store's page, the store links and
 * the top bar's store item, the pickup store at checkout; the region picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StoresTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
        // The permission is granted before any activity launches, so the Stores tab can read the
        // device location without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // nearMeWithoutALocationFixSaysSo removes this property to get the case with no location
        // fix.
        System.setProperty("stubs.location", "37.7880,-122.4075");
    }

    @After
    public void noFix() {
        // System properties are process-wide, so clearing this keeps the fix from leaking into
        // later tests in the same JVM.
        System.clearProperty("stubs.location");
    }

    /**
     * Asserts the text is present before taking its index; otherwise a missing store would give -1
     * and make a less-than comparison pass or fail for the wrong reason, and this way the failure
     * message shows the whole list.
     */
    private static int indexOf(List<String> texts, String text) {
        assertTrue(text + " in " + texts, texts.contains(text));
        return texts.indexOf(text);
    }

    @Test
    public void theStoresTabListsTheStoresNearTheDeviceAndOpensOne() {
        Activity home = driver.launch(null);
        Ui.tap(home, "Stores");
        List<String> texts = AppDriver.visibleTexts(home);
        // With the fix from setup, Union Square must be listed above Rockridge.
        assertTrue(indexOf(texts, "Calvafen Union Square") < indexOf(texts, "Calvafen Rockridge"));
        Ui.tap(home, "Calvafen Union Square");
        Activity store = driver.follow(home);
        assertEquals("StoreDetailActivity", store.getClass().getSimpleName());
        texts = AppDriver.visibleTexts(store);
        assertTrue(texts.toString(), texts.contains("120 Stockton Lane") && texts.contains("Spring styling night"));
    }

    @Test
    public void theStoresTabSearchesAPlaceAndSaysWhenItIsUnknown() {
        Activity home = driver.launch(null);
        Ui.tap(home, "Stores");
        Ui.type(home, Ui.string(R.string.store_search_hint), "Atlantis");
        Ui.tap(home, Ui.string(R.string.store_search_button));
        // An unknown place gives a toast and leaves the tab open, so the same field can be typed
        // into again.
        assertEquals("We could not find Atlantis", Ui.toast());
        Ui.type(home, Ui.string(R.string.store_search_hint), "Oakland");
        Ui.tap(home, Ui.string(R.string.store_search_button));
        List<String> texts = AppDriver.visibleTexts(home);
        // Searching a place ranks stores around it, which reverses the near-me order: Rockridge
        // now comes before Union Square.
        assertTrue(indexOf(texts, "Calvafen Rockridge") < indexOf(texts, "Calvafen Union Square"));
    }

    @Test
    public void storeSearchLinksSearchAPlaceOrAPoint() {
        // A first launch with no link brings the app up before the storesearch links are opened.
        driver.launch(null);
        // The %20 is the URL-encoded space in the place name.
        Activity stores = driver.launch("com.calvafen.mobile://storesearch?location=Palo%20Alto");
        assertEquals("StoresActivity", stores.getClass().getSimpleName());
        List<String> texts = AppDriver.visibleTexts(stores);
        assertTrue(indexOf(texts, "Calvafen University Avenue") < indexOf(texts, "Calvafen Union Square"));
        // A point link passes lat and long directly; the ranking changes again, with the San Jose
        // outlet now ahead of University Avenue.
        stores = driver.launch("com.calvafen.mobile://storesearch?lat=37.321&long=-121.9479");
        texts = AppDriver.visibleTexts(stores);
        assertTrue(indexOf(texts, "Calvafen Outlet San Jose") < indexOf(texts, "Calvafen University Avenue"));
    }

    @Test
    public void theTopBarOpensTheStoreLocatorWhenTheCartIsNotThere() {
        // The seeded mobile config gets an empty CartContainer setting before relaunch, so the app
        // starts with a top bar that offers the store locator item.
        StandInServer.seed().getAsJsonObject("mobileConfig").getAsJsonObject("settings").addProperty("CartContainer", "");
        Activity stores = Ui.menu(driver, driver.relaunch(), R.id.action_store_locator);
        assertEquals("StoresActivity", stores.getClass().getSimpleName());
        assertTrue(AppDriver.visibleTexts(stores).contains("Calvafen Union Square"));
    }

    @Test
    public void nearMeWithoutALocationFixSaysSo() {
        // Removing the property set in setup leaves no fix, so opening the tab shows the
        // unavailable toast instead of a list.
        System.clearProperty("stubs.location");
        Activity home = driver.launch(null);
        Ui.tap(home, "Stores");
        assertEquals(Ui.string(R.string.store_location_unavailable), Ui.toast());
    }

    @Test
    public void setMyStoreKeepsTheChosenStore() {
        driver.launch(null);
        Activity stores = driver.launch("com.calvafen.mobile://setmystore");
        // Finding the set-my-store title confirms the link opened the screen in chooser mode.
        Ui.find(stores, Ui.string(R.string.set_my_store_title));
        Ui.tap(stores, "Calvafen Union Square");
        // Choosing a store finishes the screen and saves the choice in config as JSON that holds
        // its store id, S1 here.
        assertTrue(stores.isFinishing());
        assertTrue(AppConfig.getValue(AppConfig.ConfigKey.YOUR_STORE_FOR_SEARCH).contains("\"storeId\":\"S1\""));
    }

    @Test
    public void aStoreChosenAtCheckoutBecomesThePickupStore() {
        Ui.signIn(driver);
        Activity product = driver.launch("com.calvafen.mobile://product/WT100");
        // Both variant selectors get their first swatch picked, settling after each one, so the
        // product is complete enough to add to the cart.
        for (int selector = 0; selector < 2; selector++) {
            View swatches = ((ViewGroup) product.findViewById(R.id.pdp_variant_selectors)).getChildAt(selector);
            ((ViewGroup) swatches.findViewById(R.id.view_2)).getChildAt(0).performClick();
            AppDriver.settle(product);
        }
        product.findViewById(R.id.pdp_add_to_cart).performClick();
        AppDriver.settle(product);
        Activity cart = driver.launch("com.calvafen.mobile://cart");
        cart.findViewById(R.id.cart_checkout).performClick();
        Activity checkout = driver.follow(cart);
        // cb_store switches checkout to store pickup; settling lets the store area appear before
        // it is clicked.
        checkout.findViewById(R.id.cb_store).performClick();
        AppDriver.settle(checkout);
        checkout.findViewById(R.id.store_clickable_area).performClick();
        Activity stores = driver.follow(checkout);
        // Picking a store in the list returns to the checkout, which must then show that store's
        // name and address.
        Ui.tap(stores, "Calvafen Rockridge");
        checkout = driver.follow(stores);
        assertEquals("PlaceOrderActivity", checkout.getClass().getSimpleName());
        List<String> texts = AppDriver.visibleTexts(checkout);
        assertTrue(texts.toString(), texts.contains("Calvafen Rockridge") && texts.contains("58 College Row"));
    }

    @Test
    public void theRegionPickerSetsRegionAndLanguageAndRestarts() {
        driver.launch(null);
        Activity picker = driver.launch("com.calvafen.mobile://regionpicker");
        View row = Ui.find(picker, "Canada");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView regions = (ListView) row.getParent();
        regions.performItemClick(row, regions.indexOfChild(row), 0);
        // Choosing a region opens a language dialog; item 1, the second entry, gives the fr_CA
        // locale for Canada.
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(1);
        // The choice restarts the app into the main screen with the region and locale set.
        Activity home = driver.follow(picker);
        assertEquals("MainActivity", home.getClass().getSimpleName());
        assertEquals("CA", CalvaFenApplication.getInstance().getRegionCode());
        assertEquals("fr_CA", CalvaFenApplication.getInstance().getLocale());
    }
}
