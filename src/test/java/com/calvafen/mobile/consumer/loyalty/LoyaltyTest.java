/*
 * Checks the Rewards tab on the home screen for a member. It covers the sign-in prompt beforehand,
 * then the profile, points and barcode after sign-in, paging of the activity list, redeeming
 * points, and opening a reward as a coupon that applies to the cart. Each test starts the backend,
 * and rewardsTab signs in and selects the tab on the home screen that sign-in returns. The class
 * runs with a 2000dp screen height.
 */
package com.calvafen.mobile.consumer.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.gpshopper.charlotterusse.R;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Rewards tab of a signed-in member: profile, activity pages, redeem, a reward's coupon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LoyaltyTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * Returns the same home activity, now showing the Rewards tab.
     */
    private Activity rewardsTab() {
        Activity home = Ui.signIn(driver);
        Ui.tap(home, "Rewards");
        return home;
    }

    @Test
    public void theRewardsTabAsksToSignInThenShowsTheMembership() {
        Activity home = driver.launch(null);
        Ui.tap(home, "Rewards");
        Ui.find(home, Ui.string(R.string.loyalty_sign_in_prompt));
        Ui.tap(home, Ui.string(R.string.sign_in_button));
        // Sign-in started from the tab's button comes back to home, where the tab is tapped again
        // to show the member's data.
        home = Ui.signIn(driver, driver.follow(home));
        Ui.tap(home, "Rewards");
        List<String> texts = AppDriver.visibleTexts(home);
        // Each expected text is checked on its own, so a failure names the missing text and lists
        // all shown texts.
        for (String shown : new String[]{"Ava", "Moreno", "Gold", "Member LY100001", "740", "2140", "Reward redeemed", "$10 Reward"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        ImageView barcode = (ImageView) home.findViewById(R.id.barcode_image);
        assertEquals(View.VISIBLE, barcode.getVisibility());
        assertTrue(barcode.getDrawable() != null);
    }

    @Test
    public void showMoreBringsTheOlderActivity() {
        Activity home = rewardsTab();
        assertFalse(AppDriver.visibleTexts(home).contains("Purchase at Union Square"));
        // Two taps on show more are needed before the oldest entry appears. After that, the show
        // more link is no longer shown.
        Ui.tap(home, Ui.string(R.string.show_more));
        Ui.tap(home, Ui.string(R.string.show_more));
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Reward redeemed", "Welcome bonus", "Purchase at Union Square")));
        assertFalse(texts.contains(Ui.string(R.string.show_more)));
    }

    @Test
    public void redeemingTurnsPointsIntoAReward() {
        Activity home = rewardsTab();
        Ui.tap(home, Ui.string(R.string.loyalty_redeem_button));
        assertEquals(Ui.string(R.string.loyalty_success_redeeming), Ui.toast());
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("240"));
        // Redeeming drops the points from 740 to 240 and adds a second "$10 Reward" next to the
        // existing one.
        assertEquals(2, Collections.frequency(texts, "$10 Reward"));
    }

    @Test
    public void aRewardOpensAsACouponThatAppliesToTheCart() {
        Activity home = rewardsTab();
        Ui.tap(home, Ui.string(R.string.loyalty_view_reward_button));
        Activity coupon = driver.follow(home);
        assertTrue(AppDriver.visibleTexts(coupon).contains("RW10-4471"));
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.barcode_image).getVisibility());
        ClipboardManager clipboard = (ClipboardManager) coupon.getSystemService(Context.CLIPBOARD_SERVICE);
        // Opening the coupon puts its code on the clipboard, which is read back through the system
        // clipboard service.
        assertEquals("RW10-4471", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Ui.tap(coupon, Ui.string(R.string.loyalty_apply_to_cart_button));
        assertEquals(Ui.string(R.string.loyalty_rewards_success_applied), Ui.toast());
        // Applying adds the reward code to the cart's gift card list as its first entry.
        assertEquals("RW10-4471", ShoppingCart.getGiftCards().get(0).getCardNum());
    }
}
