package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryModel;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home screen of the seed config: bottom navigation tabs, the categories fetched at start and
 * the default drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {
    private final AppDriver driver = new AppDriver();

    private static String tab(Activity main) {
        return ((MainActivity) main).getCurrentTab().getLayoutLabel();
    }

    @Test
    public void tabsSwitchFromTheBottomBarAfterTheCategoriesLoad() throws Exception {
        AppDriver.startBackend();
        Activity main = driver.launch(null);
        List<String> categories = new ArrayList<>();
        for (CategoryModel category : CalvaFenApplication.categories) categories.add(category.getDisplayName());
        assertEquals(Arrays.asList("Women", "Men", "Accessories"), categories);

        main = Ui.tap(driver, main, "Rewards");
        assertEquals("Rewards", tab(main));
        assertEquals("Rewards", ((MainActivity) main).getSupportActionBar().getTitle());
        assertTrue(AppDriver.visibleTexts(main).contains("Sign in to see your points and rewards."));
        main = Ui.tap(driver, main, "Home");
        assertEquals("Home", tab(main));
    }

    @Test
    public void drawerOffersTheDefaultLinks() throws Exception {
        AppDriver.startBackend();
        Activity main = driver.launch(null);
        shadowOf(main).clickMenuItem(android.R.id.home);
        Ui.animate(main);
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Home", "Sign in", "Categories", "Cart")));
        assertEquals("CategoryBrowseActivity", Ui.tap(driver, main, "Categories").getClass().getSimpleName());
    }
}
