/*
 * Checks the home screen built from the unedited seed config: the categories loaded into the
 * application's static list at start, tab switching from the bottom bar, the drawer's default
 * links, and how a product card draws its image. Native graphics mode makes the views render into
 * real bitmaps for the pixel checks. The card test then edits the seed's search layout and
 * relaunches so the edited config is read, and checks the card again.
 */
package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryModel;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.views.ProductSummaryGridView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gpshopper.charlotterusse.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.StandInServer;

/**
 * The home screen of the seed config: bottom navigation tabs, the categories fetched at start, the
 * default drawer and the product cards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {
    private final AppDriver driver = new AppDriver();

    private static String tab(Activity main) {
        // Casts to MainActivity, so it only works on the main screen.
        return ((MainActivity) main).getCurrentTab().getLayoutLabel();
    }

    @Test
    public void tabsSwitchFromTheBottomBarAfterTheCategoriesLoad() throws Exception {
        AppDriver.startBackend();
        Activity main = driver.launch(null);
        List<String> categories = new ArrayList<>();
        // The static list is read after the launch, which fills it during start-up.
        for (CategoryModel category : CalvaFenApplication.categories) categories.add(category.getDisplayName());
        assertEquals(Arrays.asList("Women", "Men", "Accessories"), categories);

        main = Ui.tap(driver, main, "Rewards");
        assertEquals("Rewards", tab(main));
        // Switching tabs also sets the action bar title to the tab's label.
        assertEquals("Rewards", ((MainActivity) main).getSupportActionBar().getTitle());
        assertTrue(AppDriver.visibleTexts(main).contains("Sign in to see your points and rewards."));
        main = Ui.tap(driver, main, "Home");
        assertEquals("Home", tab(main));
    }

    @Test
    public void drawerOffersTheDefaultLinks() throws Exception {
        AppDriver.startBackend();
        Activity main = driver.launch(null);
        // Clicking the home item opens the drawer. animate runs the opening so its items are laid
        // out and count as visible.
        shadowOf(main).clickMenuItem(android.R.id.home);
        Ui.animate(main);
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Home", "Sign in", "Categories", "Cart")));
        assertEquals("CategoryBrowseActivity", Ui.tap(driver, main, "Categories").getClass().getSimpleName());
    }

    /**
     * The first card's image area once its image has arrived, as drawn: its middle, the image's
     * own middle and its top-left corner.
     */
    private static String[] cardImagePixels(Activity main) {
        Ui.animate(main);
        View frame = Ui.all(main.getWindow().getDecorView(), ProductSummaryGridView.class).get(0).findViewById(R.id.product_search_frame);
        // Both the card and the image view are drawn on their own and sampled at the frame's
        // centre. Matching values mean the card shows the image's colour there, with nothing drawn
        // over it.
        int x = frame.getWidth() / 2;
        int y = frame.getHeight() / 2;
        Bitmap card = AppDriver.drawn(frame);
        return new String[]{Integer.toHexString(card.getPixel(x, y)),
                Integer.toHexString(AppDriver.drawn(frame.findViewById(R.id.image)).getPixel(x, y)), Integer.toHexString(card.getPixel(0, 0))};
    }

    @Test
    public void productCardsShowTheirImageInsideTheConfiguredBorder() throws Exception {
        AppDriver.startBackend();
        String[] sharp = cardImagePixels(driver.launch(null));
        // With the seed's layout, the card's centre pixel equals the image's own pixel.
        assertEquals(sharp[1], sharp[0]);

        // The built-in card layout (the seed config has none), with rounded cells on a red screen.
        JsonObject layout = new Gson().toJsonTree(MobileConfigManager.getInstance().getConfig().getSearchLayout()).getAsJsonObject();
        layout.addProperty("cellBorderRoundness", "ROUNDED");
        // Channels 255, 0, 0 with alpha 1 give opaque red. The rounded corner should let this
        // colour show at the top-left pixel.
        layout.add("screenBackgroundColor", JsonParser.parseString("{\"r\": 255, \"g\": 0, \"b\": 0, \"a\": 1}"));
        JsonObject action = new JsonObject();
        action.add("LayoutJSON", layout);
        // The edited layout goes into specialActions.SearchLayout, and relaunch makes the app read
        // the changed seed.
        StandInServer.seed().getAsJsonObject("mobileConfig").getAsJsonObject("specialActions").add("SearchLayout", action);
        String[] rounded = cardImagePixels(driver.relaunch());
        assertEquals(rounded[1], rounded[0]);
        // Integer.toHexString(Color.RED) is "ffff0000", so the corner pixel must be exactly opaque
        // red.
        assertEquals(Integer.toHexString(Color.RED), rounded[2]);
    }
}
