/*
 * Signs the user out first when opened with the logout extra, then either hands off to the
 * config's login layout screen or shows SignInFragment, optionally over a looping intro video. The
 * fragment reports back through the SignInHost callbacks. A sign-in finishes with RESULT_OK and
 * guest checkout finishes with 3. A sign-up request opens the merchant sign-up screen, and a
 * RESULT_OK from it is treated as a sign-in.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.misc.LayoutActivityNoActionbar;
import com.calvafen.mobile.consumer.v2.cards.CardRepository;
import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileRepository;
import com.calvafen.mobile.consumer.views.VideoSurfaceView;

import java.util.ArrayList;

import javax.inject.Inject;

import dagger.Lazy;
import dagger.android.AndroidInjection;

/**
 * The login screen others send the user to: the config's login layout when there is one, otherwise
 * the sign-in form over the intro video. A sign-in returns RESULT_OK. The logout intent first signs
 * the user out and then leads to the main screen after the next sign-in.
 */
public class LoginActivity extends BaseLoginActivity implements SignInFragment.SignInHost {
    private static final String EXTRA_SHOW_CHECKOUT_OPTIONS = "showCheckoutOptions";
    private static final String EXTRA_LOGOUT = "logout";
    /**
     * Request code for the sign-up screen, checked in onActivityResult before a RESULT_OK counts
     * as a sign-in.
     */
    private static final int REQUEST_SIGN_UP = 1;

    @Inject
    CardRepository paymentFacade;
    @Inject
    Resources res;
    @Inject
    Lazy<StyleProfileRepository> snapStyleFacade;

    /**
     * The flag goes on as the fragment's checkout-options argument or, on the layout path, as the
     * layout's continue-as-guest extra.
     */
    public static Intent createInterstitialIntent(Activity activity, boolean showCheckoutOptions) {
        return new Intent(activity, LoginActivity.class).putExtra(EXTRA_SHOW_CHECKOUT_OPTIONS, showCheckoutOptions);
    }

    public static Intent createLogoutIntent(Context context) {
        return new Intent(context, LoginActivity.class).putExtra(EXTRA_LOGOUT, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the injected fields are set before restored
        // fragments attach.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        boolean logout = getIntent().getBooleanExtra(EXTRA_LOGOUT, false);
        // Only on a fresh launch; on a recreation savedInstanceState is non-null and the sign-out
        // has already run.
        if (logout && savedInstanceState == null) {
            signOut();
        }

        MobileConfig config = getMobileConfig();
        // A configured login layout replaces this screen: the logout flag becomes the layout's
        // go-to-main flag, analytics fire, and the checkout flag becomes its continue-as-guest
        // extra.
        if (config != null && config.getLoginLayoutId() != null) {
            // The layout screen answers this screen's caller (a sign-up there returns 2 to product detail).
            startActivity(LayoutActivityNoActionbar.createIntent(this, config.getLoginLayoutId(), logout, true)
                    .putExtra(LayoutActivityNoActionbar.EXTRA_CONTINUE_AS_GUEST, getIntent().getBooleanExtra(EXTRA_SHOW_CHECKOUT_OPTIONS, false))
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            // With FLAG_ACTIVITY_FORWARD_RESULT the layout screen inherits the caller's result
            // slot, so finishing here hands the caller's wait over instead of returning a result.
            finish();
            return;
        }

        setContentView(R.layout.activity_fragment_host);
        // The video shows only when the feature flag is on and the URI string is non-empty;
        // otherwise the form shows alone.
        String videoUri = res.getString(R.string.login_video_uri);
        if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_LOGIN_VIDEO) && !TextUtils.isEmpty(videoUri)) {
            // Added at index 0 of the fragment host so it draws behind the sign-in fragment's
            // view.
            VideoSurfaceView video = new VideoSurfaceView(this);
            ((ViewGroup) findViewById(R.id.fragment_host)).addView(video, 0);
            ((IntroVideoSurfaceView) video.findViewById(R.id.video_view)).play(Uri.parse(videoUri));
        }
        // On recreation the fragment manager restores the existing SignInFragment, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, SignInFragment.newInstance(
                            getIntent().getBooleanExtra(EXTRA_SHOW_CHECKOUT_OPTIONS, false), logout))
                    .commit();
        }
    }

    /**
     * Clears what the drawer's sign-out clears, plus the cards, the style profile state and the
     * stored credentials that would sign the user back in at the next start.
     */
    private void signOut() {
        ShoppingCart.setDollarRewards(new ArrayList<>());
        SessionCache.clearSession();
        CalvaFenApplication.getInstance().getCustomerGroups().clear();
        LoginHelper.clearSession();
        paymentFacade.clearCards();
        // snapStyleFacade is a dagger Lazy, so get() creates the repository here if nothing has
        // used it yet.
        snapStyleFacade.get().reset();
        AppConfig.removePreference("myproperty2");
        AppConfig.removePreference("myproperty3");
        AppConfig.removePreference("myproperty4");
    }

    @Override
    public void onSignInSucceeded() {
        // RESULT_OK (-1), whereas MerchantSignInActivity returns 1 for the same event.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSignUpRequested() {
        // The logout flag fills the argument slot where MerchantSignInActivity passes its
        // go-to-main flag.
        startActivityForResult(MerchantSignUpActivity.createIntent(this, getIntent().getBooleanExtra(EXTRA_LOGOUT, false)),
                REQUEST_SIGN_UP);
    }

    @Override
    public void onGuestCheckoutRequested() {
        // 3 is the value MerchantSignInActivity names RESULT_CONTINUE_AS_GUEST.
        setResult(3);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed sign-up closes this screen as a sign-in would; any other result leaves the
        // form open.
        if (requestCode == REQUEST_SIGN_UP && resultCode == RESULT_OK) {
            onSignInSucceeded();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.menu_drawer_sign_in;
    }

    @Override
    protected String getScreenName() {
        return "LOGIN_OPTIONS";
    }
}
