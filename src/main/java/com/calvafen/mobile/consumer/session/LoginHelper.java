/*
 * Handles customer login and stores the account data returned by a login, using static helpers
 * over the shared CalvaFenApplication state. Merchant login and relogin send a request through
 * CalvaFenApiRequests or the account facade. Each passes a listener that feeds the LoginResponse
 * into handleLoginResponse, which stores config, profile, session, addresses, cards, cookies,
 * cart, wishlist and orders and then marks the app authenticated. Relogin reads the stored email
 * and password, and after a success storeCredentials writes them back encrypted. The placeholder
 * methods read that same state to fill ":ps_" tokens in display text, or use empty and zero values
 * when no session is valid.
 */
package com.calvafen.mobile.consumer.session;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PriceDecimalMode;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpResponse;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.model.ProductsManager;
import com.calvafen.mobile.consumer.callbacks.ListCallback;
import com.calvafen.mobile.consumer.callbacks.RequestCallback;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;
import com.calvafen.mobile.consumer.wrappers.AddressWrapper;
import com.calvafen.mobile.consumer.wrappers.OrderSummaryWrapper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

    private static final AppLogger logger = new AppLogger(LoginHelper.class);

    /**
     * The class has only static members, and the private constructor stops anyone from creating an
     * instance.
     */
    private LoginHelper() {

    }

    /**
     * Applies a successful login to app state in a fixed order, and both callers here run it
     * before their own success handling. The synchronous part ends with authenticated,
     * notifyListeners and setDataLoaded, so listeners are told only after profile, session,
     * addresses, cards, cookies and cart are stored. The wishlist refresh and the order list
     * arrive through their callbacks. It expects a non-null response whose getProfile() returns a
     * non-null Optional.
     */
    public static void handleLoginResponse(LoginResponse loginResponse) {

        // The pickup contact is cleared first, so no contact set before this login remains
        // afterwards.
        ShoppingCart.clearPickupContact();
        if (loginResponse.getLoginMessage() != null) {
            Toaster.showToastMessage(loginResponse.getLoginMessage());
        }

        JsonObject mobileConfigData = loginResponse.getMobileConfig();

        if (mobileConfigData != null) {
            try {
                // The flag is set before the JSON is parsed, so it stays true even when parsing
                // throws and the update is skipped.
                CalvaFenApplication.getInstance().loginConfigReceived = true;
                // The Gson JsonObject is turned back into text and parsed again as an org.json
                // JSONObject, which is the type updateConfig takes.
                MobileConfigManager.getInstance().updateConfig(new JSONObject(mobileConfigData.toString()));
            } catch (JSONException e) {
                // a malformed config is ignored
            }
        }
        // The loyalty profile is passed on as given, even when it is absent.
        CalvaFenApplication.getInstance().setLoyaltyProfile(loginResponse.getLoyaltyProfile());
        // The customer id is saved only when a profile is present, so getCustomerId() keeps its old
        // value otherwise.
        if (loginResponse.getProfile().isPresent()) {
            saveProfile(loginResponse.getProfile());
            // saveCustomerId wraps the id with Optional.of, so a present profile whose customer id
            // is null throws NullPointerException here.
            saveCustomerId(loginResponse.getProfile().get().getCustomerId());
        }
        SessionCache.storeSession(loginResponse.getSessionId(), loginResponse.getSessionLifetime());
        CalvaFenApplication.getInstance().setCustomerGroups(loginResponse.getCustomerGroups());
        CalvaFenApplication.getInstance().setLoggedIn(true);
        // Addresses are replaced rather than merged, and a null or empty list leaves none stored.
        saveAddresses(loginResponse.getAddressList());
        // Cards go through mergeCards on the payment facade, unlike addresses, which are replaced.
        CalvaFenApplication.getInstance().getPaymentFacade().mergeCards(loginResponse.getCardList());
        saveCookies(loginResponse.getCookieList());
        // When the response has no cart list, the current cart is left untouched and cartFromLogin
        // is not set.
        if (loginResponse.getCartProductList().isPresent()) {
            updateCartProducts(loginResponse.getCartProductList().get());
            CalvaFenApplication.getInstance().cartFromLogin = true;
        }
        // Wishlist products in the response are used directly. Only when they are null, and both a
        // customer id and a session id exist, is the wishlist fetched again. For example, a
        // response with a profile id and a session id but no wishlist list triggers
        // refreshWishlist.
        if (loginResponse.getWishListProducts() != null) {
            ProductsManager.getInstance().setSavedProducts(loginResponse.getWishListProducts());
        } else if (loginResponse.getProfile().isPresent() && loginResponse.getProfile().get().getCustomerId() != null
                && loginResponse.getSessionId() != null) {
            // When the refresh responds, the account-changed flag is raised and listeners are
            // notified separately from the notification at the end of this method. Null is passed
            // as the error handler.
            WishlistManager.getInstance().refreshWishlist(loginResponse.getProfile().get().getCustomerId(), loginResponse.getSessionId(),
                response -> {
            CalvaFenApplication.getInstance().accountDataChanged = true;
            CalvaFenApplication.getInstance().notifyListeners();
            }, null);
        }
        // Orders are requested with a default ApiCallback for errors, and setOrders runs only when
        // the list callback fires.
        OrderService.fetchOrderList(new ListCallback() {
            @Override
            public void onListLoaded(List<OrderSummaryWrapper> objs) {
                CalvaFenApplication.getInstance().setOrders(objs);
            }
        }, new ApiCallback());

        // These three calls come last, so the authenticated and data-loaded state becomes visible
        // only after the synchronous updates above are done.
        CalvaFenApplication.getInstance().authenticated = true;
        CalvaFenApplication.getInstance().notifyListeners();
        CalvaFenApplication.getInstance().setDataLoaded(true);
    }

    /**
     * Logs in with the given email and password and returns whatever requestLogin returns. A null
     * response is reported to errorListener as a network error with the code INVALID_LOGIN. When
     * openMainOnSuccess is true, context must be an AbstractBaseActivity, because it is cast
     * before MainActivity is opened.
     */
    public static String sendMerchantLogin(final Context context, String email, String password, final RequestCallback callback, final ApiCallback errorListener,
                                           final boolean openMainOnSuccess) {
        logger.info("Sending merchant login request");
        return CalvaFenApiRequests.requestLogin(new LoginRequest(email, password, true, true), new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                if (response != null) {
                    LoginHelper.handleLoginResponse(response);
                    // handleLoginResponse has just called setDataLoaded(true). MainActivity, when
                    // opened, starts before callback.onSuccess runs.
                    if (CalvaFenApplication.getInstance().isDataLoaded() && openMainOnSuccess) {
                        openMainActivity((AbstractBaseActivity)context);
                    }
                    callback.onSuccess();
                } else {
                    errorListener.onNetworkError(new ApiResponse("INVALID_LOGIN", "Please Try Again"));
                }
            }
        }, new ApiCallback() {
            @Override
            public void onServiceError(ApiResponse error) {
                // Only the INVALID_LOGIN code reaches callback.onFailure. Every other service
                // error, and every network error, goes to errorListener.
                if (error.getErrorCode().equals("INVALID_LOGIN")) {
                    callback.onFailure();
                } else {
                    errorListener.onServiceError(error);
                }
            }

            @Override
            public void onNetworkError(ApiResponse error) {
                errorListener.onNetworkError(error);
            }
        });
    }


    /**
     * Logs in again with the stored credentials. When the V2 value is set and a login layout is
     * configured, login goes through AccountFacade.login and returns an empty string. Otherwise it
     * returns the id from requestLogin.
     */
    public static String login(final Response.Listener<LoginResponse> listener,
                               ApiCallback errorListener) {

        // When sync cart is configured, the local cart is emptied first. After relogin the cart
        // then holds only what the response supplies through updateCartProducts, or nothing.
        if (MobileConfigManager.getInstance().getConfig().hasSyncCart()) {
            ShoppingCart.clearCart();
        }
        // reloginStarted is set here and is not cleared anywhere in this class.
        CalvaFenApplication.getInstance().reloginStarted = true;
        // A null errorListener is replaced by a default ApiCallback, so the error report in the V2
        // branch and requestLogin always get a handler.
        if (errorListener == null) {
            errorListener = new ApiCallback();
        }

        // The email is read from the same preference key that storeCredentials writes.
        final String email = AppConfig.getPreference("myproperty1");
        final String password = AppConfig.getPassword();
        final String passwordV2 = AppConfig.getPasswordV2();
        // The V2 value is used only when it is non-empty. A null or empty value falls back to the
        // plain password.
        final boolean useV2Password = passwordV2 != null && !passwordV2.isEmpty();

        Response.Listener<LoginResponse> loginListener = new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                // handleLoginResponse runs first and the credentials are saved next. The sign-in
                // event is then tracked with getEmail, which reads the profile as
                // handleLoginResponse left it. The caller's listener, if there is one, is called
                // last.
                handleLoginResponse(response);

                // useV2Password decides which stored value is saved back and under which key. The
                // V2 value goes to "myproperty4" and the plain password to "myproperty3", both
                // through storeCredentials.
                String savedPassword = useV2Password ? passwordV2 : password;
                storeCredentials(email, savedPassword, useV2Password);

                CalvaFenApplication.getInstance().getAdobeAnalytics().trackEvent(
                    new TrackingEvent("SIGN_IN", EventType.NAVIGATION, AnalyticsEvent.SIGN_IN, getEmail(), 0));

                if(listener != null) {
                    listener.onResponse(response);
                }

            }
        };
        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        // The facade route needs a config, a login layout id and a V2 value. Every other case uses
        // requestLogin with the plain password.
        if (config != null && config.getLoginLayoutId() != null && useV2Password) {
            boolean hasError = true;
            try {
                // The V2 value is JSON text that is parsed into a map of login parameters, so a
                // stored {"key":"value"} becomes a one-entry map. Gson returns null for a JSON
                // null, and a syntax error is caught below.
                Map<String, Object> params = new Gson().fromJson(passwordV2,
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                if (params != null) {
                    // Sending back the login response here
                    CalvaFenApplication.getInstance().getAccountMgmtFacade().login(params, loginListener, errorListener);
                    hasError = false;
                }
            } catch (JsonSyntaxException e) {
                // unreadable stored credentials are reported below
            }
            // On either failure, the key that storeCredentials uses for the V2 value is removed,
            // and errorListener gets a network error.
            if (hasError) {
                AppConfig.removePreference("myproperty4");
                errorListener.onNetworkError(new ApiResponse("", "Please Try Again"));
            }
            // The facade route returns an empty string instead of a request id, whether or not the
            // login was started.
            return "";
        }

        return CalvaFenApiRequests.requestLogin(new LoginRequest(email, password, true, true), loginListener, errorListener);
    }

    /**
     * Replaces the cart's products, and also clears the cart's stored product JSON when the
     * customer has any groups. The group check reads the groups that setCustomerGroups stored
     * earlier in handleLoginResponse, so that call must come before this one.
     */
    private static void updateCartProducts(List<Product2> cartProducts) {
        ShoppingCart.setCartProducts(cartProducts);
        if (!CalvaFenApplication.getInstance().getCustomerGroups().isEmpty()) {
            ShoppingCart.clearProductJson();
        }
    }

    /**
     * Adds a psDevice object to the caller's JSON, holding the OS name and, when present, the
     * token from DevSettings, then sends the JSON as text. The data object is changed in place, so
     * the caller's object keeps the psDevice key afterwards.
     */
    public static String signUp(JSONObject data, Response.Listener<SignUpResponse> listener, ApiCallback errorListener) {
        logger.info("Signing user up");

        JSONObject psDevice = new JSONObject();
        // A JSONException from any put is swallowed, so the request is still sent, possibly
        // without psDevice.
        try {
            psDevice.put("deviceOS", "ANDROID");
            if(DevSettings.getMcToken().isPresent()) {
                psDevice.put("token", DevSettings.getMcToken().get());
            }
            data.put("psDevice", psDevice);
        }catch (JSONException e){

        }
        return CalvaFenApiRequests.requestSignUp(data.toString(), listener, errorListener);
    }

    public static List<AddressWrapper> getAddresses() {
        return CalvaFenApplication.getInstance().getAddresses();
    }

    /**
     * Works on the list returned by getAddresses, clearing and refilling it instead of storing a
     * new one. Each CustomerAddressModel is wrapped in an AddressWrapper, in input order.
     */
    private static void saveAddresses(List<CustomerAddressModel> newAddresses) {
        final List<AddressWrapper> addressList = getAddresses();
        addressList.clear();
        if (newAddresses != null && !newAddresses.isEmpty()) {
            for (CustomerAddressModel profileAddress : newAddresses) {
                addressList.add(new AddressWrapper(profileAddress));
            }
        }
    }

    /**
     * Only the cookies are cleared here; the profile, the session cache and the login flags are
     * not touched.
     */
    public static void clearSession() {
        CalvaFenApplication.getInstance().clearCookies();
    }

    /**
     * Returns an empty string both when the profile holder is null and when it is absent.
     * Otherwise it returns the profile's email as it is.
     */
    public static String getEmail(){
        return CalvaFenApplication.getInstance().getCustomerProfile() == null
                || !CalvaFenApplication.getInstance().getCustomerProfile().isPresent() ?
                "" : CalvaFenApplication.getInstance().getCustomerProfile().get().getEmail();
    }

    /**
     * Uses the same null-or-absent check as getEmail but returns absent instead of an empty
     * string. The profile's own Optional first name is returned unchanged.
     */
    public static Optional<String> getFirstName() {
        return CalvaFenApplication.getInstance().getCustomerProfile() == null
                || !CalvaFenApplication.getInstance().getCustomerProfile().isPresent() ?
                Optional.<String>absent() : CalvaFenApplication.getInstance().getCustomerProfile().get().getFirstName();
    }

    public static Optional<String> getLastName(){
        return CalvaFenApplication.getInstance().getCustomerProfile() == null
                || !CalvaFenApplication.getInstance().getCustomerProfile().isPresent() ?
                Optional.<String>absent() : CalvaFenApplication.getInstance().getCustomerProfile().get().getLastName();
    }

    /**
     * The phone is a plain value, unlike the name getters, so it is wrapped with fromNullable and
     * a null phone gives absent.
     */
    public static Optional<String> getMobilePhone() {
        return CalvaFenApplication.getInstance().getCustomerProfile() == null
                || !CalvaFenApplication.getInstance().getCustomerProfile().isPresent() ?
                Optional.<String>absent() :
                Optional.fromNullable(CalvaFenApplication.getInstance().getCustomerProfile().get().getPhoneMobile());
    }

    /**
     * Optional.of throws NullPointerException on a null id, so callers must pass a non-null value.
     */
    private static void saveCustomerId(String customerID) {
        CalvaFenApplication.getInstance().setCustomerId(Optional.of(customerID));
    }

    private static void saveProfile(Optional<CustomerProfileModel> profileModel) {
        CalvaFenApplication.getInstance().setCustomerProfile(profileModel);
    }

    /**
     * Returns the value saved by saveCustomerId.
     */
    public static Optional<String> getCustomerId() {
        return CalvaFenApplication.getInstance().getCustomerId();
    }

    /**
     * Returns absent when the loyalty holder is null or absent, or when the loyalty id is null.
     * Otherwise it returns the id.
     */
    public static Optional<String> getLoyaltyId() {
        Optional<LoyaltyProfileModel> loyaltyProfileModelOptional = CalvaFenApplication.getInstance().getLoyaltyProfile();
        if (loyaltyProfileModelOptional == null || !loyaltyProfileModelOptional.isPresent()) {
            return Optional.absent();
        }
        else if (loyaltyProfileModelOptional.get().getLoyaltyId() != null) {
            return Optional.fromNullable(loyaltyProfileModelOptional.get().getLoyaltyId());
        }
        else {
            return Optional.fromNullable(loyaltyProfileModelOptional.get().getLoyaltyId());
        }
    }

    public static List<CookieModel> getCookies() {
        return CalvaFenApplication.getInstance().getCookies();
    }

    /**
     * Stores the list as given, without merging it with earlier cookies.
     */
    public static void saveCookies(List<CookieModel> cookies) {
        CalvaFenApplication.getInstance().setCookies(cookies);
    }

    public static void openMainActivity(AbstractBaseActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);

        // Starts MainActivity in a fresh task, clearing the existing back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Stamping the login flag.
        intent.putExtra("com.calvafen.isFirstActivity", true);
        // Opens the first tab.
        intent.putExtra("TabNumber", 0);

        activity.startActivity(intent);
    }

    /**
     * Chooses by session validity. With a valid session the account values are filled in;
     * otherwise replaceStaticPlaceholders blanks or zeroes the fixed tokens.
     */
    public static String resolvePlaceholders(final String text) {
        if (SessionCache.hasValidSession()) {
            return replaceAccountPlaceholders(text);
        } else {
            return replaceStaticPlaceholders(text);
        }
    }

    /**
     * Removes each fixed token, except that ":ps_num_rewards_total" becomes a formatted zero
     * amount and ":ps_current_reward_points" becomes "0". Custom ":ps_loyalty_custom_" tokens are
     * not handled here and stay in the text.
     */
    public static String replaceStaticPlaceholders(final String text) {
        String placeholderReplaced = text.replaceAll(":ps_num_addresses", "")
                .replaceAll(":ps_num_payment_cards", "");

        // The total is handled before ":ps_num_rewards" because that token is a prefix of it. In
        // the other order, ":ps_num_rewards_total" would lose its start and leave "_total".
        // replace is literal, so the formatted currency text is not read as a regex replacement.
        while (placeholderReplaced.contains(":ps_num_rewards_total")) {
            placeholderReplaced = placeholderReplaced.replace(":ps_num_rewards_total",
                    CurrencyFormatter.formatPriceWithMode(new BigDecimal(0),
                            CalvaFenApplication.getInstance().getCurrency(null),
                            PriceDecimalMode.ALWAYS_SHOW));
        }

        // ":ps_profile_country_code" is removed before ":ps_profile_country" for the same prefix
        // reason; in the reverse order it would leave "_code" behind.
        return placeholderReplaced.replaceAll(":ps_num_rewards", "")
                .replaceAll(":ps_num_wishlist_products", "")
                .replaceAll(":ps_points_to_next_reward", "")
                .replaceAll(":ps_account_number", "")
                .replaceAll(":ps_points_to_next_tier", "")
                .replaceAll(":ps_current_loyalty_tier_name", "")
                .replaceAll(":ps_next_loyalty_tier_name", "")
                .replaceAll(":ps_current_loyalty_tier_display", "")
                .replaceAll(":ps_next_loyalty_tier_display", "")
                .replaceAll(":ps_current_tier_date", "")
                .replaceAll(":ps_current_reward_points", "0")
                .replaceAll(":ps_total_points", "")
                .replaceAll(":ps_email", "")
                .replaceAll(":ps_first_name", "")
                .replaceAll(":ps_last_name", "")
                .replaceAll(":ps_customer_name", "")
                .replaceAll(":ps_num_orders_placed", "")
                .replaceAll(":ps_profile_country_code", "")
                .replaceAll(":ps_profile_country", "")
                .replaceAll(":ps_profile_addressline1", "")
                .replaceAll(":ps_profile_addressline2", "")
                .replaceAll(":ps_profile_city", "")
                .replaceAll(":ps_profile_state", "")
                .replaceAll(":ps_profile_zip", "")
                .replaceAll(":ps_profile_address_phone_number", "")
                .replaceAll(":ps_profile_home_phone_number", "")
                .replaceAll(":ps_gender", "")
                .replaceAll(":ps_birthday", "");
    }

    /**
     * Fills each token from the stored account state: address and card counts, loyalty rewards and
     * tier data, names, email, order count, profile fields and custom loyalty attributes. A token
     * that is a prefix of another is always replaced after the longer one.
     */
    public static String replaceAccountPlaceholders(final String text) {
        String placeholderReplaced = text
                .replaceAll(":ps_num_addresses",
                        String.valueOf(CalvaFenApplication.getInstance().getAddresses().size()))
                .replaceAll(":ps_num_payment_cards",
                        String.valueOf(CalvaFenApplication.getInstance().getPaymentFacade().getCards().size()));

        // The rewards count and amount sum start at zero, which is what the tokens show when there
        // is no loyalty profile. For example, two rewards of 5.0 and 10.0 give totalRewards 2 and
        // rewardsTotal 15.0.
        float rewardsTotal = 0;
        int totalRewards = 0;
        if (CalvaFenApplication.getInstance().getLoyaltyProfile() != null
                && CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent()) {
            List<LoyaltyRewardsModel> allRewards = CalvaFenApplication.getInstance()
                    .getLoyaltyProfile().get().getRewardsList();
            totalRewards = allRewards.size();

            for (LoyaltyRewardsModel reward: allRewards) {
                rewardsTotal = reward.getAmount() + rewardsTotal;
            }
        }

        // The total must go before ":ps_num_rewards" for the same prefix reason as in
        // replaceStaticPlaceholders. With the example above, ":ps_num_rewards_total" gets 15
        // formatted with decimals shown, and ":ps_num_rewards" then gets "2".
        while (placeholderReplaced.contains(":ps_num_rewards_total")) {
            placeholderReplaced = placeholderReplaced.replace(":ps_num_rewards_total",
                    CurrencyFormatter.formatPriceWithMode(new BigDecimal(rewardsTotal),
                            CalvaFenApplication.getInstance().getCurrency(null),
                            PriceDecimalMode.ALWAYS_SHOW));
        }

        placeholderReplaced = placeholderReplaced
                .replaceAll(":ps_num_rewards",
                        String.valueOf(totalRewards))
                .replaceAll(":ps_num_wishlist_products",
                        String.valueOf(ProductsManager.getInstance().getSavedProducts().size()));

        String firstName = "";
        String lastName = "";
        Optional<CustomerProfileModel> customerProfileModelOptional =
                CalvaFenApplication.getInstance().getCustomerProfile();
        // Both names start as empty strings and take the profile's first and last name only when
        // the profile and that name are present.
        if (customerProfileModelOptional.isPresent() && customerProfileModelOptional.get().getFirstName().isPresent()) {
            firstName = CalvaFenApplication.getInstance().getCustomerProfile().get().getFirstName().get();
        }
        if (customerProfileModelOptional.isPresent() && customerProfileModelOptional.get().getLastName().isPresent()) {
            lastName = CalvaFenApplication.getInstance().getCustomerProfile().get().getLastName().get();
        }

        LoyaltyProfileModel loyaltyProfileModel;
        // Without a loyalty profile, a new default LoyaltyProfileModel is used, so the tier and
        // points tokens take whatever its getters return by default.
        if (CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent()) {
            loyaltyProfileModel = CalvaFenApplication.getInstance().getLoyaltyProfile().get();
        } else {
            loyaltyProfileModel = new LoyaltyProfileModel();
        }

        // A next-reward value of -1 is shown as 0; any other value, including 0, is shown as it
        // is.
        int pointsToNextReward = loyaltyProfileModel.getNextRewardPoints();
        placeholderReplaced = placeholderReplaced
                .replaceAll(":ps_points_to_next_reward",
                        String.valueOf(pointsToNextReward == -1 ? 0 : pointsToNextReward))
                .replaceAll(":ps_account_number", loyaltyProfileModel.getAccountNumber())
                .replaceAll(":ps_points_to_next_tier",
                        String.valueOf(loyaltyProfileModel.getRemainingNextTierPoints()))
                .replaceAll(":ps_current_loyalty_tier_name",
                        loyaltyProfileModel.getCurrentTier().getName())
                .replaceAll(":ps_next_loyalty_tier_name",
                        loyaltyProfileModel.getNextTier().getName())
                .replaceAll(":ps_current_loyalty_tier_display",
                        loyaltyProfileModel.getCurrentTier().getDisplay())
                .replaceAll(":ps_next_loyalty_tier_display", loyaltyProfileModel.getNextTier().getDisplay())
                .replaceAll(":ps_current_tier_date",
                        CalvaFenApplication.getInstance().formatTimestamp(
                                Long.valueOf(loyaltyProfileModel.getCurrentTier().getMemberSinceDate())))
                .replaceAll(":ps_current_reward_points", String.valueOf(loyaltyProfileModel.getCurrentPoints()))
                .replaceAll(":ps_total_points", String.valueOf(loyaltyProfileModel.getLifetimePoints()));

        // Fill out customer info
        String loyaltyFirstName = loyaltyProfileModel.getFirstName();
        // Each empty profile name falls back on its own to the loyalty profile's name when that
        // one is non-empty. For example, an empty profile last name with a loyalty last name set
        // uses the loyalty one, while a present profile first name is kept.
        if ((firstName == null || firstName.isEmpty())
                && loyaltyFirstName != null && !loyaltyFirstName.isEmpty()) {
            firstName = loyaltyFirstName;
        }

        String loyaltyLastName = loyaltyProfileModel.getLastName();
        if ((lastName == null || lastName.isEmpty())
                && loyaltyLastName != null && !loyaltyLastName.isEmpty()) {
            lastName = loyaltyLastName;
        }

        String email = getEmail();
        // When there is no email, ":ps_email" is not replaced and stays in the text. getEmail
        // gives an empty string when there is no profile.
        if (email != null && !email.isEmpty()) {
            placeholderReplaced = placeholderReplaced.replaceAll(":ps_email", email);
        }

        // The names are replaced after the fallback above. ":ps_customer_name" is built from the
        // customer_name_display string resource, with first and last name as its two arguments.
        placeholderReplaced = placeholderReplaced
                .replaceAll(":ps_first_name", firstName)
                .replaceAll(":ps_last_name", lastName)
                .replaceAll(":ps_customer_name", CalvaFenApplication.getInstance().getResources()
                        .getString(R.string.customer_name_display, firstName, lastName))
                .replaceAll(":ps_num_orders_placed", String.valueOf(
                        CalvaFenApplication.getInstance().getOrders().size()));

        // Without a customer profile, the home phone, gender, birthday and profile address tokens
        // are all left in the text unchanged.
        if (customerProfileModelOptional.isPresent()) {
            placeholderReplaced = placeholderReplaced
                    .replaceAll(":ps_profile_home_phone_number",
                            customerProfileModelOptional.get().getPhoneHome() != null ?
                                    customerProfileModelOptional.get().getPhoneHome() : "" );
            // Fill out customer profile info
            CustomerProfileModel customerProfileModel = customerProfileModelOptional.get();
            String customerGender = "";
            String customerBirthday;

            // Gender and birthday become empty strings when TextUtils.isEmpty reports them null or
            // empty.
            if (!TextUtils.isEmpty(customerProfileModel.getGender())) {
                customerGender = customerProfileModel.getGender();
            }

            if (!TextUtils.isEmpty(customerProfileModel.getBirthday())) {
                customerBirthday = customerProfileModel.getBirthday();
            } else {
                customerBirthday = "";
            }

            placeholderReplaced = placeholderReplaced
                    .replaceAll(":ps_gender", customerGender)
                    .replaceAll(":ps_birthday", customerBirthday);

            // Fill out customer address info
            CustomerAddressModel address = customerProfileModel.getAddress();
            // With a profile but no address, the address tokens are blanked. When the address
            // exists, each of its fields that is null also becomes an empty string.
            if (address != null) {
                placeholderReplaced = placeholderReplaced
                        .replaceAll(":ps_profile_country_code", address.getCountryCode() != null ?
                                address.getCountryCode() : "")
                        .replaceAll(":ps_profile_country", address.getCountry() != null ?
                                address.getCountry() : "")
                        .replaceAll(":ps_profile_addressline1", address.getAddressLine1() != null ?
                                address.getAddressLine1() : "")
                        .replaceAll(":ps_profile_addressline2", address.getAddressLine2() != null ?
                                address.getAddressLine2() : "")
                        .replaceAll(":ps_profile_city", address.getCity() != null ?
                                address.getCity() : "")
                        .replaceAll(":ps_profile_state", address.getState() != null ?
                                address.getState() : "")
                        .replaceAll(":ps_profile_zip", address.getPostalCode() != null ?
                                address.getPostalCode() : "")
                        .replaceAll(":ps_profile_address_phone_number", address.getPhone() != null ?
                                address.getPhone() : "");
            } else {
                placeholderReplaced = placeholderReplaced
                        .replaceAll(":ps_profile_country_code", "")
                        .replaceAll(":ps_profile_country", "")
                        .replaceAll(":ps_profile_addressline1", "")
                        .replaceAll(":ps_profile_addressline2", "")
                        .replaceAll(":ps_profile_city", "")
                        .replaceAll(":ps_profile_state", "")
                        .replaceAll(":ps_profile_zip", "")
                        .replaceAll(":ps_profile_address_phone_number", "");
            }
        }

        // The group is greedy but does not cross whitespace, so it runs to the last underscore in
        // the same word. Custom placeholders separated by whitespace are matched one by one.
        Pattern pattern = Pattern.compile(":ps_loyalty_custom_(\\S+)_");
        Matcher matcher = pattern.matcher(placeholderReplaced);

        // Fill out custom loyalty info
        if (loyaltyProfileModel.getCustomAttributes() != null
                && placeholderReplaced.contains("ps_loyalty_custom")) {
            // The matcher was built on the text as it was before this loop, so replacing in
            // placeholderReplaced does not disturb it. Each find yields the next token from that
            // earlier text.
            while (matcher.find()) {
                // For example, ":ps_loyalty_custom_shoe_size_" gives the key "shoe_size", which is
                // looked up in the custom attributes; a missing key gives an empty string.
                String key = matcher.group(1);
                JsonElement customVal = loyaltyProfileModel.getCustomAttributes().get(key);
                String val = "";
                if (customVal != null) {
                    // getAsString works for a JSON primitive; Gson throws for an object or array
                    // value.
                    val = customVal.getAsString();
                }

                // The key is taken from the text and put back into a regular expression. The
                // placeholder and the value are quoted, so they are used literally.
                placeholderReplaced = placeholderReplaced.replaceAll(
                        Pattern.quote(":ps_loyalty_custom_" + key + "_"), Matcher.quoteReplacement(val));
            }
        }
        // A fresh matcher is needed because the first one reads the text from before the
        // substitutions.
        matcher = pattern.matcher(placeholderReplaced);
        // matches() requires the whole text to be one custom token, so only such a text is cleared
        // to an empty string. Any other text is returned as it now stands.
        return matcher.matches() ? matcher.replaceAll("") : placeholderReplaced;
    }

    /**
     * Saves the email and the encrypted password. useV2 picks the key: "myproperty4" for the V2
     * value and "myproperty3" otherwise.
     */
    public static void storeCredentials(String em, String pwd, boolean useV2) {

        String encodedPwd = null;
        String passwordKey = !useV2 ? "myproperty3" : "myproperty4";
        try {
            encodedPwd = CalvaFenApplication.getInstance().getEncryptionUtil().encrypt(pwd);
        } catch (Exception e){
            logger.errorWithException("Failed to encrypt data", e);
        }
        // A null email removes the stored email instead of saving it; the password is saved either
        // way.
        if (em == null) {
            AppConfig.removePreference("myproperty1");
        } else {
            AppConfig.savePreference("myproperty1", em);
        }
        AppConfig.savePreference(passwordKey, encodedPwd);
    }
}
