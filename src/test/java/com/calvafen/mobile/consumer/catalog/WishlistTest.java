/*
 * Checks the wishlist screens through deep links and taps. It covers the signed-out prompt, a
 * signed-in customer's saved products, saving from a product page, saving an event through a link,
 * removing a row and moving a row to the bag. Most tests start from wishlistSignedIn, and row
 * actions go through rowMenu. rowMenu finds a row by its shown text and invokes the popup listener
 * that Robolectric's shadow records. Toasts are read through Robolectric's toast shadow and the
 * bag through the app's static cart.
 */
package com.calvafen.mobile.consumer.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;
import com.calvafen.mobile.consumer.ui.wishlist.EventWishlistActivity;
import com.calvafen.mobile.consumer.ui.wishlist.ProductWishlistActivity;
import com.gpshopper.charlotterusse.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The wishlist: signing in to see it, saving from product detail, removing, moving to the bag,
 * saved events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WishlistTest {
    private final AppDriver driver = new AppDriver();

    /**
     * Sign-in must finish before the wishlist link is launched; otherwise the wishlist shows its
     * sign-in prompt, as signingInShowsTheSavedProducts expects of a guest.
     */
    private Activity wishlistSignedIn() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Ui.signIn(driver, driver.launch("com.calvafen.mobile://layout/L-LOGIN"));
        return driver.launch("com.calvafen.mobile://wishlist");
    }

    /** Picks {@code item} in the menu of the wishlist row showing {@code name}. */
    private static void rowMenu(Activity wishlist, String name, String item) {
        // Starts at the view showing the text and climbs through parents until one contains the
        // overflow button, which is taken as the row.
        View row = Ui.find(wishlist, name);
        while (row.findViewById(R.id.overflow) == null) row = (View) row.getParent();
        row.findViewById(R.id.overflow).performClick();
        // The popup is not clicked through its views. The latest popup Robolectric recorded is
        // taken, and its listener is invoked directly for every entry whose title equals item
        // exactly.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem entry = menu.getMenu().getItem(i);
            if (item.equals(entry.getTitle().toString())) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(entry);
        }
        // Settling lets the result of the menu action show before the caller reads the visible
        // texts.
        AppDriver.settle(wishlist);
    }

    @Test
    public void signingInShowsTheSavedProducts() throws Exception {
        AppDriver.startBackend();
        driver.launch(null);
        Activity wishlist = driver.launch("com.calvafen.mobile://wishlist");
        // Signed out, the wishlist shows a prompt instead of rows. Tapping Sign in and finishing
        // sign-in returns the product wishlist.
        assertTrue(AppDriver.visibleTexts(wishlist).contains("Sign in to see your wishlist."));
        wishlist = Ui.signIn(driver, Ui.tap(driver, wishlist, "Sign in"));
        assertEquals(ProductWishlistActivity.class, wishlist.getClass());
        assertTrue(AppDriver.visibleTexts(wishlist).containsAll(Arrays.asList("Wrap Midi Dress", "Cashmere Scarf")));
    }

    @Test
    public void productSavedOnItsPageIsListedUntilRemoved() throws Exception {
        wishlistSignedIn();
        Activity pdp = driver.launch("com.calvafen.mobile://product/WT110");
        Ui.tap(pdp.findViewById(R.id.pdp_wishlist));
        AppDriver.settle(pdp);
        // The toast names the product, which also ties product WT110 to the name Ribbed Knit Tee
        // used below.
        assertEquals("Ribbed Knit Tee was added to your wishlist.", ShadowToast.getTextOfLatestToast());

        Activity wishlist = driver.launch("com.calvafen.mobile://wishlist");
        assertTrue(AppDriver.visibleTexts(wishlist).contains("Ribbed Knit Tee"));
        rowMenu(wishlist, "Ribbed Knit Tee", "Remove from wishlist");
        // The row leaves the open list at once and is still missing when the wishlist link is
        // opened again. This shows the removal reached the saved list, not only the screen.
        assertFalse(AppDriver.visibleTexts(wishlist).contains("Ribbed Knit Tee"));
        wishlist = driver.launch("com.calvafen.mobile://wishlist");
        assertFalse(AppDriver.visibleTexts(wishlist).contains("Ribbed Knit Tee"));
    }

    @Test
    public void eventSavedFromItsLinkIsListed() throws Exception {
        wishlistSignedIn();
        // The #save fragment on the event link saves the event with no further taps; the
        // wishlist's Events tab then lists it.
        driver.launch("com.calvafen.mobile://event/EV100#save");
        Activity wishlist = driver.launch("com.calvafen.mobile://wishlist");
        Activity events = Ui.tap(driver, wishlist, "Events");
        assertEquals(EventWishlistActivity.class, events.getClass());
        assertEquals(EventDetailActivity.class, Ui.tap(driver, events, "Spring styling night").getClass());
    }

    @Test
    public void wishlistItemMovesToTheBag() throws Exception {
        Activity wishlist = wishlistSignedIn();
        rowMenu(wishlist, "Cashmere Scarf", "Add to bag");
        assertEquals("The item was added to your cart.", ShadowToast.getTextOfLatestToast());
        // Moving to the bag is checked three ways: the toast, the static cart holding that item
        // code, and the row leaving the wishlist.
        assertNotNull(ShoppingCart.findProduct("AS600-CHA-OS", null, false));
        assertFalse(AppDriver.visibleTexts(wishlist).contains("Cashmere Scarf"));
    }
}
