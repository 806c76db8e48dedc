/*
 * Sign-in form hosted by an activity that must implement SignInHost; sign-up, guest checkout and a
 * successful sign-in are handed to that host. View setup pre-fills the email from shared
 * preferences and masks the password. It hides the sign-up, forgot-password and checkout-option
 * controls according to resource flags, fragment arguments and the mobile config. A sign-in tap
 * validates the input, requires an installation id, then sends a merchant login whose request tag
 * is kept so onPause can cancel it. Forgot password opens a configured layout, a web page, or a
 * dialog that posts the email.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTouch;

import com.android.volley.Response;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.callbacks.RequestCallback;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.misc.LayoutActivityNoActionbar;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DeviceRegistrar;
import com.calvafen.mobile.consumer.util.DimensionUtils;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for sign in/sign up display.
 */
public class SignInFragment extends AbstractBaseFragment {

    /**
     * Returned by getLogger and also used when building the forgot-password payload fails.
     */
    private static final AppLogger LOG = new AppLogger(SignInFragment.class);
    @BindView(R.id.sign_up)
    View btnSignUp;
    @BindView(R.id.forgot_password)
    View btnForgotPassword;
    @BindView(R.id.password)
    EditText passwordEditText;
    @BindView(R.id.email)
    EditText emailEditText;
    @BindView(R.id.checkout_options_section)
    View checkoutOptionsSection;
    /**
     * Tag returned by LoginHelper.sendMerchantLogin; null until the first sign-in, and passed to
     * LoginGuard.cancelRequests on every pause.
     */
    private String pendingRequest;
    /**
     * Set in onAttach and used by the click handlers and the sign-in success callback.
     */
    private SignInHost host;
    private boolean passwordVisible;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Fails at attach time instead of on the first button tap if the activity lacks the host
        // interface.
        if (context instanceof SignInHost) {
            host = (SignInHost) context;
        } else {
            throw new IllegalStateException("Activity must implement host interface");
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_login_merchant_sign_in, container, false);
        // Must run before any bound field is touched below.
        ButterKnife.bind(this, rootView);

        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The icon in the right compound drawable slot (index 2) is the hit area that
        // onTouchPassword measures.
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.hide_password_50, 0);
        // Reset together with the masking above so the flag matches the hidden state after each
        // view creation.
        passwordVisible = false;
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        // Falls back to an empty string, leaving the field blank when nothing was saved.
        String email = preferences.getString("myproperty1","");
        emailEditText.setText(email);

        if (!getResources().getBoolean(R.bool.hasMerchantSignUp)) {
            btnSignUp.setVisibility(View.GONE);
        }

        if (!getResources().getBoolean(R.bool.hasMerchantForgotPassword)) {
            btnForgotPassword.setVisibility(View.GONE);
        }

        // if showing checkout options page, then only show it if the retailer is configured for guest
        // checkout
        Bundle arguments = getArguments();
        // Hidden when the arguments explicitly say false, or when the config lacks guest checkout;
        // a missing key defaults to true. Example: newInstanceWithCheckoutOptions(true) with guest
        // checkout off still hides the section.
        if ((arguments != null && !arguments.getBoolean("EXTRA_SHOULD_SHOW_CHECKOUT_OPTIONS", true))
                || !MobileConfigManager.getInstance().getConfig().hasGuestCheckout()) {
            checkoutOptionsSection.setVisibility(View.GONE);
        }

        // The configured font is applied only after the config has loaded.
        if (MobileConfigManager.getInstance().isLoaded()) {
            passwordEditText.setTypeface(TypefaceHelper.getTypeface(getContext().getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont()), Typeface.NORMAL);
            emailEditText.setTypeface(TypefaceHelper.getTypeface(getContext().getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont()), Typeface.NORMAL);
        }

        DimensionUtils.hideKeyboard(getActivity());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any progress left over from a sign-in request that onPause cancelled.
        hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A login still in flight when the user leaves is dropped instead of completing in the
        // background.
        LoginGuard.cancelRequests(pendingRequest);
    }

    @OnClick(R.id.sign_in)
    public void onClickSignIn() {
        // Don't allow an empty username.
        final String username = emailEditText.getText().toString();
        // Don't allow an empty password.
        final String password = passwordEditText.getText().toString();

        // Checks run in order and the first failure shows a toast and stops: empty username, empty
        // password, then email format only when user ids are off. Example: "abc" with password "x"
        // and HAS_USER_ID off gives the invalid email toast.
        if (username.isEmpty()) {
            if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_USER_ID)) {
                Toaster.showToastResource(R.string.ui_empty_userid);
            } else {
                Toaster.showToastResource(R.string.ui_empty_email);
            }
        } else if (password.isEmpty()) {
            Toaster.showToastResource(R.string.ui_empty_password);
        } else if (!AppConfig.isEnabled(AppConfig.ConfigKey.HAS_USER_ID)
            && !AppConfig.isValidEmail(emailEditText.getText())) {
            Toaster.showToastResource(R.string.ui_invalid_email);
        } else {
            DimensionUtils.showKeyboard(getActivity());

            // With no installation id, no request is sent and the user is told to sign in after
            // installation finishes.
            if (DeviceRegistrar.getInstallationId() == null || DeviceRegistrar.getInstallationId().isEmpty()) {
                Toaster.showToastResource(R.string.ui_login_after_install);
            } else {
                signIn(username, password);
            }
        }
    }

    @OnClick(R.id.sign_up)
    public void onClickSignUp() {
        host.onSignUpRequested();
    }

    @OnClick(R.id.guest_checkout)
    public void onClickGuestCheckout() {
        host.onGuestCheckoutRequested();
    }

    /**
     * Handles the forgot password button click.
     */
    @SuppressWarnings("ConstantConditions")
    @OnClick(R.id.forgot_password)
    public void onClickForgotPassword() {

        MobileConfig config =  MobileConfigManager.getInstance().getConfig();

        // Precedence is a configured layout, then the config URL, then the resource URL, then the
        // dialog; with no config at all the tap does nothing.
        if (config != null && config.getForgotPasswordLayoutId() != null) {
            startActivity(LayoutActivityNoActionbar.createIntent(getContext(), config.getForgotPasswordLayoutId(),
                    false, true));
        } else if (config != null) {
            String url = config.getForgotPwdUrl();
            // An empty config URL is treated the same as a missing one.
            if (url == null || url.isEmpty()) {
                url = getResources().getString(R.string.forgot_password_url);
            }

            if (url != null && !url.isEmpty()) {
                startActivity(WebViewActivity.createBasicIntent(getActivity(), url));
            } else {
                LayoutInflater inflaterForDialog = getActivity().getLayoutInflater();

                View dialogLayout = inflaterForDialog.inflate(R.layout.dialog_forgot_pass, null);

                // To add custom title, we can also specify the custom view to be used for title
                TextView titleTextView = (TextView) inflaterForDialog.inflate(R.layout.dialog_forgot_pass, null);
                titleTextView.setText(R.string.ui_login_merchant_sign_in_forgot_password_dlg);

                // Pre-filled from the sign-in email so the user usually only confirms it.
                final EditText forgotEmailEditText = new EditText(this.getContext());
                forgotEmailEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                forgotEmailEditText.setText(emailEditText.getText());

                AlertDialog.Builder forgotPasswordDialog = new AlertDialog.Builder(getContext())
                        .setView(dialogLayout)
                        .setCustomTitle(titleTextView).setView(forgotEmailEditText)
                        .setNegativeButton(R.string.ui_login_merchant_sign_in_forgot_password_dlg_neg, null)
                        .setPositiveButton(R.string.ui_login_merchant_sign_in_forgot_password_dlg_pos, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The email format is checked again here, because the user can
                                // edit the address in the dialog.
                                if (!AppConfig.isEnabled(AppConfig.ConfigKey.HAS_USER_ID)
                                        && !AppConfig.isValidEmail(forgotEmailEditText.getText())) {
                                    Toaster.showToastResource(R.string.ui_invalid_email);
                                } else {
                                    String email = forgotEmailEditText.getText().toString();

                                    // If building the JSON fails, the error is logged, a generic
                                    // error is shown and nothing is sent.
                                    JSONObject payload = new JSONObject();
                                    try {
                                        payload.put("MerchantID", CalvaFenApplication.getInstance().merchantId);
                                        payload.put("Email", email);
                                    } catch (JSONException e) {
                                        LOG.errorWithException("Problem adding json", e);
                                        Toaster.showGenericError(getContext());
                                        return;
                                    }
                                    // On any successful response a short confirmation toast
                                    // appears; the response body is not read. Failures go to a
                                    // default ApiCallback.
                                    ApiClient.postJsonWithCallback("forgotpassword", payload, "v1/customer/forgot",
                                            new Response.Listener() {
                                                @Override
                                                public void onResponse(Object o) {
                                                    showSentMessage((JSONObject) o);

                                                }

                                                private void showSentMessage(JSONObject o) {
                                                    Toast.makeText(getActivity(),
                                                            R.string.ui_login_merchant_sign_in_forgot_password_sent_msg,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }, new ApiCallback());
                                }
                            }
                        });
                forgotPasswordDialog.show();
            }
        }
    }

    @OnEditorAction(R.id.password)
    public boolean onKeyPressedPassword(int keyCode) {
        // Only the Done action starts sign-in; false is returned for every action, so the event is
        // never marked as consumed.
        if (keyCode == EditorInfo.IME_ACTION_DONE) {
            onClickSignIn();
        }

        return false;
    }

    @OnTouch(R.id.password)
    public boolean onTouchPassword(MotionEvent motionEvent) {
        // Toggles only on finger-up over a non-empty field within the icon's width of the right
        // edge. Example: right 1000 and icon width 50 means a raw x of 950 or more toggles.
        // Returning true consumes that touch; any other touch returns false so normal editing
        // continues.
        if ((!passwordEditText.getText().toString().isEmpty()) &&
                (motionEvent.getAction() == MotionEvent.ACTION_UP)) {
            if (motionEvent.getRawX() >= (passwordEditText.getRight()
                    - (passwordEditText.getCompoundDrawables()[2].getBounds().width()))) {
                passwordEditText.requestFocus();
                if (passwordVisible) {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.hide_password_50, 0);
                    passwordVisible = false;
                } else {
                    // A null transformation shows the password as plain text, and the icon
                    // switches to the show variant.
                    passwordEditText.setTransformationMethod(null);
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.show_password_50, 0);
                    passwordVisible = true;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected AppLogger getLogger() {
        return LOG;
    }

    /**
     * The request is sent first and the progress message is shown afterwards; every callback path,
     * success, invalid login, service or network error, hides it again.
     */
    private void signIn(final String username, final String password) {
        signInWithCallback(username, password, new RequestCallback() {

            @Override
            public void onSuccess() {
                hideLoading();

                CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                        new TrackingEvent("SIGN_IN", EventType.NAVIGATION, AnalyticsEvent.SIGN_IN,
                        "", 0));

                // store credentials
                LoginHelper.storeCredentials(username, password,false);

                host.onSignInSucceeded();
            }

            @Override
            public void onFailure() {
                Toast.makeText(getContext(), R.string.ui_login_merchant_sign_in_invalid_login_err,
                        Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        });

        showMessage(R.string.ui_login_merchant_sign_in_signing_in_msg);
    }

    private void signInWithCallback(String username, String password, RequestCallback successCallback) {
        // Defaults to true when there are no arguments or the key is missing; LoginHelper receives
        // it with the request.
        boolean shouldGoToMain = true;
        Bundle arguments = getArguments();
        if (arguments != null) {
            shouldGoToMain = arguments.getBoolean("EXTRA_SHOULD_GO_TO_MAIN", true);
        }
        pendingRequest =
                LoginHelper.sendMerchantLogin(getContext(), username, password, successCallback,
                        new ApiCallback() {

                            @Override
                            public void onServiceError(ApiResponse response) {
                                // Service errors show the server's own message, while network
                                // errors show a default one.
                                Toaster.showToastMessage(response.getErrorMessage());
                                hideLoading();
                            }

                            @Override
                            public void onNetworkError(ApiResponse response) {
                                Toaster.showDefaultError();
                                hideLoading();

                            }
                        }, shouldGoToMain);
    }

    /**
     * Sets only the checkout flag, so going to main keeps its default of true.
     */
    public static SignInFragment newInstanceWithCheckoutOptions(boolean showCheckoutOptions) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_SHOULD_SHOW_CHECKOUT_OPTIONS", showCheckoutOptions);

        SignInFragment fragment = new SignInFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Sets both flags read by onCreateView and signInWithCallback.
     */
    public static SignInFragment newInstance (boolean showCheckoutOptions, boolean showMain ) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_SHOULD_SHOW_CHECKOUT_OPTIONS", showCheckoutOptions);
        bundle.putBoolean("EXTRA_SHOULD_GO_TO_MAIN",showMain);

        SignInFragment fragment = new SignInFragment();
        fragment.setArguments(bundle);

        return fragment;
    }



    /**
     * Must be implemented by the hosting activity, as onAttach enforces.
     */
    public interface SignInHost {

        void onSignInSucceeded();

        void onSignUpRequested();

        void onGuestCheckoutRequested();
    }

}
