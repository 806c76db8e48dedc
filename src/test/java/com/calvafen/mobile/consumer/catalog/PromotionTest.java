/*
 * Tests promotions opened from the home tile and from promotion links. The tests cover the
 * in-store barcode, a one-time code issued and copied to the cart, and saving a promotion to the
 * wishlist and removing it again. Each test starts the backend and moves between screens with
 * Ui.tap, and assertions read views by id, toasts or the cart's one-time codes.
 */
package com.calvafen.mobile.consumer.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.calvafen.mobile.consumer.ui.promotion.UseNowActivity;
import com.calvafen.mobile.consumer.ui.wishlist.PromotionWishlistActivity;
import com.gpshopper.charlotterusse.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Promotions: the home tile and promotion links, one-time codes, in-store barcodes, saving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PromotionTest {
    private final AppDriver driver = new AppDriver();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTileShowsTheInStoreBarcode() throws Exception {
        AppDriver.startBackend();
        Activity promotion = Ui.tap(driver, driver.launch(null), "10% off your order");
        assertEquals(PromotionDetailActivity.class, promotion.getClass());
        assertTrue(AppDriver.visibleTexts(promotion).containsAll(Arrays.asList("Expires", "Where", ": Online and in store")));

        Activity useNow = Ui.tap(driver, promotion, "Use now");
        assertEquals(UseNowActivity.class, useNow.getClass());
        // The Use now screen shows the online code SAVE10 and a separate in-store barcode number,
        // with the barcode image visible.
        assertEquals("SAVE10", text(useNow, R.id.online_text));
        assertEquals("012345678905", text(useNow, R.id.barcode_text));
        assertEquals(View.VISIBLE, useNow.findViewById(R.id.barcode_image).getVisibility());
    }

    @Test
    public void oneTimeCodeIsIssuedAndApplied() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Activity promotion = driver.launch("com.calvafen.mobile://promotion/PR400");
        // "Get code" issues a new code that starts with "WLC-" each time, so the test reads the
        // code rather than comparing it to a fixed value.
        Activity useNow = Ui.tap(driver, promotion, "Get code");
        String code = text(useNow, R.id.online_text);
        assertTrue(code, code.startsWith("WLC-"));
        // The barcode carries the same issued code as the online text.
        assertEquals(code, text(useNow, R.id.barcode_text));
        assertEquals(View.VISIBLE, useNow.findViewById(R.id.barcode_image).getVisibility());

        Ui.tap(Ui.find(useNow, "Apply code"));
        assertEquals("The code is copied. Use it at checkout.", ShadowToast.getTextOfLatestToast());
        // Applying copies the code into the cart's one-time promo codes for checkout.
        assertTrue(ShoppingCart.getOneTimePromoCodes().contains(code));
    }

    @Test
    public void savedPromotionIsListedUntilUnsaved() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        // Saving needs an account, so the test signs in through the L-LOGIN layout first.
        Ui.signIn(driver, driver.launch("com.calvafen.mobile://layout/L-LOGIN"));
        Activity promotion = driver.launch("com.calvafen.mobile://promotion/PR300");
        // The use_later button toggles: the first tap saves the promotion, and the tap from the
        // saved list removes it.
        Ui.tap(promotion.findViewById(R.id.use_later));
        AppDriver.settle(promotion);
        assertEquals("Free standard shipping was added to your wishlist.", ShadowToast.getTextOfLatestToast());

        Activity wishlist = driver.launch("com.calvafen.mobile://wishlist");
        Activity saved = Ui.tap(driver, wishlist, "Promotions");
        assertEquals(PromotionWishlistActivity.class, saved.getClass());
        promotion = Ui.tap(driver, saved, "Free standard shipping");
        Ui.tap(promotion.findViewById(R.id.use_later));
        AppDriver.settle(promotion);
        assertEquals("Free standard shipping was removed from your wishlist.", ShadowToast.getTextOfLatestToast());
        // A fresh wishlist launch builds the list again, so the removed promotion no longer shows.
        assertTrue(!AppDriver.visibleTexts(driver.launch("com.calvafen.mobile://wishlist")).contains("Free standard shipping"));
    }
}
