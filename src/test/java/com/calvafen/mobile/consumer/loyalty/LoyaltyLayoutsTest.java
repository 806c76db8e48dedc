/*
 * Checks loyalty screens opened from links and config layouts. It covers finding a membership by
 * phone and unlinking it, refusing an unknown card, saving a preference, redeeming points through
 * a form, the partner loyalty screen, and the card form's rules for store cards. Each test starts
 * the backend, then launches the home screen or signs in before opening its link. Results are read
 * from toasts, from the LOYALTY_ID config value, and from the loyalty profile held by the
 * application object. The class sets no qualifiers, so it runs at Robolectric's default screen.
 */
package com.calvafen.mobile.consumer.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.gpshopper.charlotterusse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Loyalty from links and config layouts: card lookup and unlink, preferences, the redeem
 * form, the partner loyalty screen, and the store-card rules of the config on the add-card screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyLayoutsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * Reads the profile from the application instance at each call, so it reflects what the last
     * form saved.
     */
    private static LoyaltyProfileModel profile() {
        return CalvaFenApplication.getInstance().getLoyaltyProfile().get();
    }

    @Test
    public void aCardFoundByPhoneShowsInTheRewardsTabUntilUnlinked() {
        driver.launch(null);
        Activity form = driver.launch("com.calvafen.mobile://layout/L-LINKCARD");
        Ui.type(form, "Rewards number, email or phone", "(415) 555-0188");
        Ui.tap(form, "Find my card");
        assertEquals(Ui.string(R.string.loyalty_profile_saved), Ui.toast());
        // The found membership's ID is stored in config. The relaunched home screen's Rewards tab
        // then shows its 740 points.
        assertEquals("LY100001", AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID));
        Activity home = driver.launch(null);
        Ui.tap(home, "Rewards");
        assertTrue(AppDriver.visibleTexts(home).contains("740"));

        // The unlink link returns to the main activity and clears the stored ID. The Rewards tab
        // then shows its sign-in prompt again.
        home = driver.launch("com.calvafen.mobile://unlinkLoyalty");
        assertEquals("MainActivity", home.getClass().getSimpleName());
        assertTrue(TextUtils.isEmpty(AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID)));
        Ui.tap(home, "Rewards");
        Ui.find(home, Ui.string(R.string.loyalty_sign_in_prompt));
    }

    @Test
    public void anUnknownCardIsRefused() {
        driver.launch(null);
        Activity form = driver.launch("com.calvafen.mobile://layout/L-LINKCARD");
        Ui.type(form, "Rewards number, email or phone", "LY999999");
        Ui.tap(form, "Find my card");
        assertEquals("No membership matches these details", Ui.toast());
        // A refused lookup stores no ID.
        assertTrue(TextUtils.isEmpty(AppConfig.getValue(AppConfig.ConfigKey.LOYALTY_ID)));
    }

    @Test
    public void preferencesAreSavedToTheMembership() {
        Ui.signIn(driver);
        Activity form = driver.launch("com.calvafen.mobile://layout/L-REWARDPREFS");
        Ui.tap(form, "Email me when I earn a reward");
        Ui.tap(form, "Save preferences");
        assertEquals(Ui.string(R.string.loyalty_profile_success), Ui.toast());
        // The checkbox state is saved as the string "true" under emailRewards in the profile's
        // custom attributes.
        assertEquals("true", profile().getCustomAttributes().get("emailRewards").getAsString());
    }

    @Test
    public void theRedeemFormRedeemsWhatThePointsCover() {
        Ui.signIn(driver);
        Activity form = driver.launch("com.calvafen.mobile://layout/L-REDEEM");
        // 1000 is more than the 740 points held, so the form refuses and reports the balance. 500
        // fits and leaves 740 - 500 = 240, and the new reward makes two in the list.
        Ui.type(form, "Points to redeem", "1000");
        Ui.tap(form, "Redeem");
        assertEquals("You have 740 points", Ui.toast());
        Ui.type(form, "Points to redeem", "500");
        Ui.tap(form, "Redeem");
        assertEquals(Ui.string(R.string.loyalty_success_redeeming), Ui.toast());
        assertEquals(240, profile().getCurrentPoints());
        assertEquals(2, profile().getRewardsList().size());
    }

    @Test
    public void adsLoyaltyOpensItsScreenWhichTheStandInLeavesEmpty() {
        driver.launch(null);
        Activity screen = driver.launch("com.calvafen.mobile://adsloyalty");
        assertEquals("AdsLoyaltyActivity", screen.getClass().getSimpleName());
        // The link opens the partner loyalty screen, but its alliance_fragment container holds no
        // child views.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.alliance_fragment)).getChildCount());
    }

    @Test
    public void aStoreCardNumberNeedsNoCodeOrExpiry() {
        Ui.signIn(driver);
        Activity list = driver.launch("com.calvafen.mobile://paymentoptions");
        Ui.tap(list, Ui.string(R.string.add_card_button));
        // The add-card button on the payment options screen starts the card form, which follow
        // returns.
        Activity form = driver.follow(list);
        EditText number = (EditText) form.findViewById(R.id.card_number);
        // Each change of the number re-applies the config's rules. The 6035 number hides the code
        // and expiry fields, and the 4111 number shows both again.
        number.setText("6035 1234 5678 9012");
        assertEquals(View.GONE, form.findViewById(R.id.card_code).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.expiration).getVisibility());
        number.setText("4111 1111 1111 1111");
        assertEquals(View.VISIBLE, form.findViewById(R.id.card_code).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.expiration).getVisibility());
    }
}
