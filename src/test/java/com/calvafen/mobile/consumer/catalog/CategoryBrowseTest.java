/*
 * Tests browsing the Shop tab's category tree down to a category's products. The shared women()
 * helper starts the backend, opens Shop, enters Women and checks its rows, and each test then taps
 * one row. The resulting product search screen's result count shows how many products the category
 * holds.
 */
package com.calvafen.mobile.consumer.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.ui.search.CategoryBrowseActivity;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.gpshopper.charlotterusse.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Shop tab browses the category tree loaded at start, down to a category's products.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryBrowseTest {
    private final AppDriver driver = new AppDriver();

    private Activity women() throws Exception {
        AppDriver.startBackend();
        Activity home = driver.launch(null);
        Ui.tap(Ui.find(home, "Shop"));
        // Settling after the Shop tap lets the category list appear before Women is looked up by
        // its text.
        AppDriver.settle(home);
        Activity women = Ui.tap(driver, home, "Women");
        assertEquals(CategoryBrowseActivity.class, women.getClass());
        // The Women screen lists "Shop all Women" first and its subcategories after it, and both
        // tests tap one of these rows.
        assertTrue(AppDriver.visibleTexts(women).containsAll(Arrays.asList("Shop all Women", "Tops", "Dresses")));
        return women;
    }

    private static String count(Activity search) {
        // The count is read as shown, for example "3 results".
        return ((TextView) search.findViewById(R.id.search_results_count)).getText().toString();
    }

    @Test
    public void subcategoryShowsItsProducts() throws Exception {
        Activity dresses = Ui.tap(driver, women(), "Dresses");
        assertEquals(ProductInstantSearchActivity.class, dresses.getClass());
        // Dresses holds 3 products, two of which are checked by name.
        assertEquals("3 results", count(dresses));
        assertTrue(AppDriver.visibleTexts(dresses).containsAll(Arrays.asList("Wrap Midi Dress", "Satin Slip Dress")));
    }

    @Test
    public void shopAllShowsTheWholeCategory() throws Exception {
        Activity all = Ui.tap(driver, women(), "Shop all Women");
        // "Shop all Women" shows all 7 products in Women, more than the 3 in Dresses alone.
        assertEquals("7 results", count(all));
    }
}
