/*
 * Drives the app through Robolectric to check product search end to end. Search is opened from the
 * home banner, from the top bar's search menu item and from search links, and the tests check the
 * result count, the results grid, paging and the refine screen. Each test starts the backend,
 * launches the home screen and follows taps or links through the shared AppDriver. The static
 * helpers read the count label and grid of whichever search activity is current. The search helper
 * needs an activity whose layout holds the query box.
 */
package com.calvafen.mobile.consumer.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.calvafen.mobile.consumer.ui.search.SearchRefineActivity;
import com.gpshopper.charlotterusse.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Search from the home banner, the top bar's search item and a search link: results, paging, refine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    /**
     * JUnit makes a fresh instance for each test method, so activities launched through this
     * driver do not carry into the next test through this field.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Returns the label exactly as shown, for example "2 results", so assertions compare the whole
     * string including the word.
     */
    private static String count(Activity search) {
        return ((TextView) search.findViewById(R.id.search_results_count)).getText().toString();
    }

    private static GridView grid(Activity search) {
        return (GridView) search.findViewById(R.id.search_results_grid);
    }

    /**
     * Sets the text, then sends IME_ACTION_SEARCH to the box as the keyboard's search key would.
     * It settles the screen so the results are in before the caller asserts. Calling it again on
     * the same screen replaces the query, which the typed keyword test uses to go from two matches
     * to none.
     */
    private static void search(Activity screen, String keyword) {
        EditText box = (EditText) screen.findViewById(R.id.search_query);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle(screen);
    }

    @Test
    public void homeBannerSearchOpensAResult() throws Exception {
        AppDriver.startBackend();
        // Tapping the banner text on the launched home screen lands on the instant search
        // activity, already holding that banner's results.
        Activity search = Ui.tap(driver, driver.launch(null), "New season linen");
        assertEquals(ProductInstantSearchActivity.class, search.getClass());
        assertEquals("2 results", count(search));
        assertTrue(AppDriver.visibleTexts(search).containsAll(Arrays.asList("Linen Button Shirt", "Drawstring Short")));

        Activity pdp = Ui.tap(driver, search, "Drawstring Short");
        assertEquals(ProductDetailActivity.class, pdp.getClass());
        // trim drops any whitespace around the label, so only the item text is compared.
        assertEquals("Item MT420-OLI-S", ((TextView) pdp.findViewById(R.id.pdp_item_id)).getText().toString().trim());
    }

    @Test
    public void typedKeywordShowsMatchesOrNothing() throws Exception {
        AppDriver.startBackend();
        Activity screen = Ui.menu(driver, driver.launch(null), R.id.action_search);
        search(screen, "scarf");
        assertEquals("2 results", count(screen));
        assertTrue(AppDriver.visibleTexts(screen).containsAll(Arrays.asList("Cashmere Scarf", "Silk Square Scarf")));

        search(screen, "parka");
        // A keyword with no matches must still show a count of zero and make the empty-state view
        // visible.
        assertEquals("0 results", count(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_results_empty).getVisibility());
    }

    @Test
    public void nextPageLoadsAtTheEndOfTheResults() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Activity search = driver.launch("com.calvafen.mobile://search");
        assertEquals("21 results", count(search));
        // Position 20 is the 21st grid slot. With only the first page of 20 loaded, it holds the
        // loading row, whose item is null.
        assertEquals(null, grid(search).getItemAtPosition(20)); // a page of 20, then the loading row

        // Selecting position 19, the last product of the first page, reaches the end of the
        // results and asks for the next page; settle lets it load.
        grid(search).setSelection(19);
        AppDriver.settle(search);
        // The count stays 21 because the loading row at position 20 is replaced by the 21st
        // product and no further row follows it.
        assertEquals(21, grid(search).getCount());
        assertEquals("Ribbed Wool Beanie", ((Product2) grid(search).getItemAtPosition(20)).getName());
    }

    @Test
    public void refineSortsAndNarrowsTheResults() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Activity search = driver.launch("com.calvafen.mobile://search?productQuery=shirt");
        assertEquals("5 results", count(search));

        Activity refine = Ui.tap(driver, search, "Refine");
        assertEquals(SearchRefineActivity.class, refine.getClass());
        Ui.tap(Ui.find(refine, "Price: high to low"));
        Ui.type(refine.getWindow().getDecorView(), "Min", "50");
        Ui.tap(Ui.find(refine, "Men > Shirts (3)"));
        // Apply returns to a search activity, so the variable is replaced and the narrowed results
        // are read from the returned screen.
        search = Ui.tap(driver, refine, "Apply");

        // Of the 5 shirt results, 2 remain after the minimum price and the category facet. The
        // high-to-low sort fixes their order in the grid.
        assertEquals("2 results", count(search));
        assertEquals("Flannel Overshirt", ((Product2) grid(search).getItemAtPosition(0)).getName());
        assertEquals("Oxford Shirt", ((Product2) grid(search).getItemAtPosition(1)).getName());
    }
}
