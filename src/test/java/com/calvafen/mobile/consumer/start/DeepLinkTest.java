/*
 * Drives every route in SCREENS through one signed-in session and collects each link whose screen
 * differs from the expected one, so a single run reports every mismatch. A result on the main
 * screen is compared by the current tab's label, and any other result by its activity's simple
 * class name. The order of SCREENS matters: signout is last because it ends the session the
 * earlier screens need, and the final assertion checks that it did.
 */
package com.calvafen.mobile.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * External deep links: the launcher's VIEW intent for every host the app routes opens that host's
 * screen (a tab of the home screen where the config has one) or does its action; the signed-in
 * user's screens open, and the sign-out link signs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {
    /**
     * Each row pairs a link path (the part after the scheme) with the expected result. The result
     * is an activity's simple name, or a tab label for routes that land on the main screen.
     */
    private static final String[][] SCREENS = {
            {"product/WT110", "ProductDetailActivity"},
            {"products/WT100,WD200", "MultipleProductsActivity"},
            {"promotion/PR200", "PromotionDetailActivity"},
            {"search?productQuery=linen", "ProductInstantSearchActivity"},
            {"newproductsearch", "ProductInstantSearchActivity"},
            {"scanbarcode", "ProductInstantSearchActivity"},
            {"bundles/B100", "ProductBundleActivity"},
            {"layout/L-EXPLORE?title=Explore", "SingleLayoutActivity"},
            {"forgotpassword", "SingleLayoutActivity"},
            {"quiz/start?layout=L-QUIZ&n=Style%20quiz&quizId=STYLE1", "QuizLayoutActivity"},
            {"quiz/start?layout=L-QUIZ&quizId=STYLE1", "QuizLayoutActivity"},
            {"startquiz", "QuizLayoutActivity"},
            {"styleprofile", "QuizLayoutActivity"},
            {"event/EV100", "EventDetailActivity"},
            {"url/https%3A%2F%2Fbrand.example%2Fabout", "WebViewActivity"},
            {"youtube/https%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3Dlookbook01", "WebViewActivity"},
            {"storesearch?location=94108", "StoresActivity"},
            {"setmystore", "StoresActivity"},
            {"signin", "MerchantSignInActivity"},
            {"signup", "LayoutActivityNoActionbar"},
            {"orderhistory", "OrderHistoryActivity"},
            {"paymentoptions", "ManageCardsActivity"},
            {"shippingoptions", "ManageAddressesActivity"},
            {"wishlist", "ProductWishlistActivity"},
            {"notifications", "NotificationPreferenceActivity"},
            {"licenses", "LicenseActivity"},
            {"regionpicker", "RegionPickerActivity"},
            {"three60video/video%2Fstore-tour.mp4", "Three60VideoViewActivity"},
            {"cart", "CartActivity"},
            {"instagram", "InstagramListActivity"},
            {"adsloyalty", "AdsLoyaltyActivity"},
            {"mycloset", "MyClosetActivity"},
            {"belnetra", "ChatActivity"},
            {"feedfm/local", "PlayerActivity"},
            {"messagecenter", "MessageCenterActivity"},
            {"chat?id=CV1", "MessageCenterActivity"},
            {"messageinbox", "MessageInboxActivity"},
            // the home screen, on the tab the config has for the route
            {"category", "Shop"},
            {"loyalty", "Rewards"},
            {"layout/L-ACCOUNT", "Account"},
            {"home", "Home"},
            {"back", "Home"},
            {"inline/L-FORGOT", "Home"},
            {"expand/L-FORGOT", "Home"},
            {"somethingelse", "Home"},
            {"inappratings", "Home"},
            {"unlinkLoyalty", "Home"},
            {"signout", "LayoutActivityNoActionbar"},
    };

    @Test
    public void everyHostOpensItsScreen() throws Exception {
        AppDriver.startBackend();
        AppDriver driver = new AppDriver();
        driver.launch(null);
        Ui.signIn(driver);
        List<String> wrong = new ArrayList<>();
        for (String[] link : SCREENS) {
            Activity screen = driver.launch("com.calvafen.mobile://" + link[0]);
            // The main screen is identified by its current tab, since every tab is shown by the
            // same activity class.
            String shown = screen instanceof MainActivity ? ((MainActivity) screen).getCurrentTab().getLayoutLabel()
                    : screen.getClass().getSimpleName();
            // A mismatch is recorded as "link -> shown" and the loop continues instead of failing
            // at once.
            if (!link[1].equals(shown)) wrong.add(link[0] + " -> " + shown);
        }
        // Comparing against an empty list puts every mismatch into the failure message.
        assertEquals(new ArrayList<String>(), wrong);
        // Checked after the loop, so this passes only if the last link, signout, ended the
        // session.
        assertFalse("signed out", SessionCache.getToken().isPresent());
    }
}
