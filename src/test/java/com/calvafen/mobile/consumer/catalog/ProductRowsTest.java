/*
 * Tests rows of products that open product detail: the home carousel, Instagram posts, a products
 * link, recommendations and bundles. Each test launches the app, then taps a product by its text,
 * and assertProductPage checks that a product detail screen opened with that title. Bundles are
 * checked both signed out, where a sign-in prompt shows, and signed in through signedIn().
 */
package com.calvafen.mobile.consumer.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.ui.product.ProductBundleActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.gpshopper.charlotterusse.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rows of products that open product detail: home carousel, Instagram posts, a products link,
 * recommendations, bundles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductRowsTest {
    private final AppDriver driver = new AppDriver();

    private static void assertProductPage(Activity screen, String title) {
        assertEquals(ProductDetailActivity.class, screen.getClass());
        // Checks the pdp_title view, so the screen must show the product that was tapped, not just
        // any detail screen.
        assertEquals(title, ((TextView) screen.findViewById(R.id.pdp_title)).getText().toString());
    }

    private Activity signedIn() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        // Signs in through the L-LOGIN layout screen, opened after a plain start-up launch.
        return Ui.signIn(driver, driver.launch("com.calvafen.mobile://layout/L-LOGIN"));
    }

    @Test
    public void homeCarouselCardOpensItsProduct() throws Exception {
        AppDriver.startBackend();
        assertProductPage(Ui.tap(driver, driver.launch(null), "Wrap Midi Dress"), "Wrap Midi Dress");
    }

    @Test
    public void instagramPostOpensItsProduct() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Activity feed = driver.launch("com.calvafen.mobile://instagram");
        assertProductPage(Ui.tap(driver, feed, "Linen Button Shirt"), "Linen Button Shirt");
    }

    @Test
    public void productsLinkListsThemInTheOrderAsked() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Activity screen = driver.launch("com.calvafen.mobile://products/AB500,NOPE,WT100");
        GridView grid = (GridView) screen.findViewById(R.id.list);
        // NOPE matches no product and is left out, so 3 ids give 2 items, kept in the order asked:
        // AB500 then WT100.
        assertEquals(2, grid.getCount());
        assertEquals("Leather Tote", ((Product2) grid.getItemAtPosition(0)).getName());
        assertEquals("Linen Button Shirt", ((Product2) grid.getItemAtPosition(1)).getName());
        assertProductPage(Ui.tap(driver, screen, "Leather Tote"), "Leather Tote");
    }

    @Test
    public void recommendationOpensItsProduct() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Activity pdp = driver.launch("com.calvafen.mobile://product/WT100");
        assertEquals("You may also like", ((TextView) pdp.findViewById(R.id.pdp_recommendations_title)).getText().toString());
        Activity next = Ui.tap(driver, pdp, "Ribbed Knit Tee");
        assertProductPage(next, "Ribbed Knit Tee");
        // The recommendation opens with variant WT110-BLA-S already chosen.
        assertEquals("Item WT110-BLA-S", ((TextView) next.findViewById(R.id.pdp_item_id)).getText().toString().trim());
    }

    @Test
    public void bundleAsksASignedOutShopperToSignIn() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Activity bundle = driver.launch("com.calvafen.mobile://bundles/B100");
        assertEquals(ProductBundleActivity.class, bundle.getClass());
        // Signed out, the bundle screen opens and shows a dialog asking to sign in.
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please sign in to continue."));
    }

    @Test
    public void bundleFromTheBundleListShowsItsProducts() throws Exception {
        signedIn();
        Activity list = driver.launch("com.calvafen.mobile://bundles");
        // The bundle list shows each bundle's price, $45 and $99.
        assertTrue(AppDriver.visibleTexts(list).toString(), AppDriver.visibleTexts(list).containsAll(Arrays.asList("$45", "$99")));
        Activity bundle = Ui.tap(driver, list, "Evening edit");
        assertEquals(ProductBundleActivity.class, bundle.getClass());
        assertTrue(AppDriver.visibleTexts(bundle).toString(), AppDriver.visibleTexts(bundle).containsAll(
                Arrays.asList("Evening edit", "$99.00 - $189.00", "Satin Slip Dress", "Cashmere Scarf", "Leather Tote")));
        assertProductPage(Ui.tap(driver, bundle, "Cashmere Scarf"), "Cashmere Scarf");
        // A link with two ids lists both bundles, with the same prices as the full list.
        Activity chosen = driver.launch("com.calvafen.mobile://bundles/B100,B200");
        assertTrue(AppDriver.visibleTexts(chosen).toString(), AppDriver.visibleTexts(chosen).containsAll(Arrays.asList("$45", "$99")));
    }
}
