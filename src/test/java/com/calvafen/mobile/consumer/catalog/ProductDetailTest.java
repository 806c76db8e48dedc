/*
 * Tests product detail opened from its deep link. Each test opens a product id from the backend
 * seed, taps variant swatches and buttons through tap(), which settles after each tap, and reads
 * the detail views, toasts, the cart or dialogs. The tests cover variant ids, price totals, the
 * quantity limit, the barcode dialog, reviews and the minimum review length.
 */
package com.calvafen.mobile.consumer.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.ui.product.ProductReviewActivity;
import com.calvafen.mobile.consumer.ui.product.ProductReviewListActivity;
import com.gpshopper.charlotterusse.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Product detail from its deep link: variants, prices, quantity, add to bag, barcode, reviews.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductDetailTest {
    private final AppDriver driver = new AppDriver();

    private Activity open(String productId) throws Exception {
        AppDriver.startBackend();
        // A plain launch before the deep link runs the app's start-up first, so the product screen
        // opens on a started app.
        driver.launch(null);
        Activity pdp = driver.launch("com.calvafen.mobile://product/" + productId);
        assertEquals(ProductDetailActivity.class, pdp.getClass());
        return pdp;
    }

    /** The swatch at {@code index} of the variant selector at {@code selector} (0 colour, 1 size). */
    private static View option(Activity pdp, int selector, int index) {
        // The four cell ids cap the index at 3; a larger index throws
        // ArrayIndexOutOfBoundsException.
        int[] cells = {R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_4};
        View row = ((ViewGroup) pdp.findViewById(R.id.pdp_variant_selectors)).getChildAt(selector);
        // The swatch is the first child of its cell.
        return ((ViewGroup) row.findViewById(cells[index])).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(Activity activity, View view) {
        Ui.tap(view);
        // Settling after every tap lets the screen update before the next read.
        AppDriver.settle(activity);
    }

    @Test
    public void chosenVariantAndQuantityGoToTheBag() throws Exception {
        Activity pdp = open("WT100");
        List<String> shown = AppDriver.visibleTexts(pdp);
        assertTrue(shown.toString(), shown.contains("Linen Button Shirt") && shown.contains("$49.00") && shown.contains("Was $59.00"));

        tap(pdp, option(pdp, 0, 1));
        tap(pdp, option(pdp, 1, 2));
        // The second colour and the third size pick variant WT100-WHI-M.
        assertEquals("Item WT100-WHI-M", text(pdp, R.id.pdp_item_id).trim());
        tap(pdp, pdp.findViewById(R.id.btn_add));
        // One tap on btn_add raises the quantity from 1 to 2, so the total is 2 x $49.00 = $98.00.
        assertEquals("Total: $98.00", text(pdp, R.id.pdp_total));

        tap(pdp, pdp.findViewById(R.id.pdp_add_to_cart));
        assertEquals("Linen Button Shirt was added to your cart.", ShadowToast.getTextOfLatestToast());
        // The cart line for WT100-WHI-M holds the quantity of 2 chosen above.
        assertEquals(2, ShoppingCart.findProduct("WT100-WHI-M", null, false).getQuantity());
    }

    @Test
    public void bagAsksForTheOptionNotChosen() throws Exception {
        Activity pdp = open("WT110");
        tap(pdp, option(pdp, 0, 1));
        // Only the colour was chosen, so adding is refused with a toast that names Size, and no
        // cart line is made.
        tap(pdp, pdp.findViewById(R.id.pdp_add_to_cart));
        assertEquals("Please choose a Size.", ShadowToast.getTextOfLatestToast());
        assertNull(ShoppingCart.findProduct("WT110-SAN-S", null, false));
    }

    @Test
    public void quantityStopsAtTheProductLimit() throws Exception {
        Activity pdp = open("AB500");
        // Three taps from 1 would give 4, but the quantity stops at 2; 2 x $189.00 gives the
        // $378.00 total.
        for (int i = 0; i < 3; i++) tap(pdp, pdp.findViewById(R.id.btn_add));
        assertEquals("Qty 2", text(pdp, R.id.tv_count));
        assertEquals("Total: $378.00", text(pdp, R.id.pdp_total));
    }

    @Test
    public void barcodeShowsTheChosenVariant() throws Exception {
        Activity pdp = open("MS300");
        tap(pdp, option(pdp, 0, 1));
        // Size index 3, the fourth swatch, is XL, as the dialog shows.
        tap(pdp, option(pdp, 1, 3));
        tap(pdp, pdp.findViewById(R.id.pdp_barcode));
        List<String> shown = Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Oxford Shirt") && shown.contains("Color : White") && shown.contains("Size : XL"));
        // The barcode line is "UPC" followed by exactly 12 digits.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("UPC \\d{12}")));
    }

    @Test
    public void ratingsOpenTheReviews() throws Exception {
        Activity pdp = open("WD200");
        Activity list = Ui.tap(driver, pdp, "2 reviews");
        assertEquals(ProductReviewListActivity.class, list.getClass());
        assertTrue(AppDriver.visibleTexts(list).containsAll(java.util.Arrays.asList("So flattering", "Nice fabric")));
        Activity review = Ui.tap(driver, list, "Nice fabric");
        assertEquals(ProductReviewActivity.class, review.getClass());
        assertTrue(AppDriver.visibleTexts(review).contains("Runs a little long."));
    }

    @Test
    public void reviewIsRefusedWhenShortAndCountedWhenSent() throws Exception {
        Activity pdp = open("WT120");
        tap(pdp, Ui.find(pdp, "Write a review"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        // All three rating bars are set to 4, so only the review text decides whether the first
        // send is refused.
        for (int bar : new int[]{R.id.rating_bar, R.id.style_rating_bar, R.id.quality_rating_bar}) {
            ((RatingBar) form.findViewById(bar)).setRating(4);
        }
        Ui.type(form, "Title", "Lovely cami");
        Ui.type(form, "Your review", "Soft.");
        Ui.type(form, "Nickname", "avam");
        // "Soft." has 5 characters, fewer than the 50 needed, so the send is refused and the
        // dialog stays open.
        tap(pdp, dialog.getButton(Dialog.BUTTON_POSITIVE));
        assertEquals("Your review needs at least 50 characters.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // This text has 63 characters, enough to pass the 50-character check.
        Ui.type(form, "Your review", "Soft silk that drapes well and the straps stay put all evening.");
        tap(pdp, dialog.getButton(Dialog.BUTTON_POSITIVE));
        assertEquals("Thanks! Your review was submitted.", ShadowToast.getTextOfLatestToast());
        // The sent review is counted on the product page as "1 review".
        assertTrue(AppDriver.visibleTexts(pdp).toString(), AppDriver.visibleTexts(pdp).contains("1 review"));
    }
}
