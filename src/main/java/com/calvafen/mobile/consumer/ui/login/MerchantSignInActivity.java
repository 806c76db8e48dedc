/*
 * Hosts SignInFragment with a checkout-options flag and a go-to-main flag read from its launch
 * intent, and answers the fragment's callbacks by finishing with a result code. A sign-up request
 * opens MerchantSignUpActivity for a result, and a RESULT_OK from it is handled like a sign-in.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gpshopper.charlotterusse.R;

/**
 * The merchant sign-in form (SignInFragment). A sign-in, or an account created from its sign-up
 * button, returns result 1 to the caller.
 */
public class MerchantSignInActivity extends BaseLoginActivity implements SignInFragment.SignInHost {
    private static final String EXTRA_SHOW_CHECKOUT_OPTIONS = "EXTRA_SHOULD_SHOW_CHECKOUT_OPTIONS";
    private static final String EXTRA_SHOULD_GO_TO_MAIN = "EXTRA_SHOULD_GO_TO_MAIN";
    private static final int REQUEST_SIGN_UP = 1;
    /**
     * 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so callers must check for 1.
     */
    private static final int RESULT_SIGNED_IN = 1;
    /**
     * The same value LoginActivity returns for guest checkout.
     */
    private static final int RESULT_CONTINUE_AS_GUEST = 3;

    public static Intent createIntent(Context context, boolean showCheckoutOptions, boolean shouldGoToMain) {
        return new Intent(context, MerchantSignInActivity.class)
                .putExtra(EXTRA_SHOW_CHECKOUT_OPTIONS, showCheckoutOptions)
                .putExtra(EXTRA_SHOULD_GO_TO_MAIN, shouldGoToMain);
    }

    /**
     * Sign-in (with its sign-up button) that returns to the caller instead of the main screen.
     */
    public static Intent createSignUpLaunchIntent(Context context) {
        return createIntent(context, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // The fragment is added only on a first launch; after recreation the fragment manager
        // restores it. A missing go-to-main extra reads as true here and in onSignUpRequested
        // alike.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, SignInFragment.newInstance(
                            getIntent().getBooleanExtra(EXTRA_SHOW_CHECKOUT_OPTIONS, false),
                            getIntent().getBooleanExtra(EXTRA_SHOULD_GO_TO_MAIN, true)))
                    .commit();
        }
    }

    @Override
    public void onSignInSucceeded() {
        setResult(RESULT_SIGNED_IN);
        finish();
    }

    @Override
    public void onSignUpRequested() {
        startActivityForResult(MerchantSignUpActivity.createIntent(this,
                getIntent().getBooleanExtra(EXTRA_SHOULD_GO_TO_MAIN, true)), REQUEST_SIGN_UP);
    }

    @Override
    public void onGuestCheckoutRequested() {
        setResult(RESULT_CONTINUE_AS_GUEST);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is checked so that only the sign-up screen's RESULT_OK closes this
        // screen.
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
        return "SIGN_IN";
    }
}
