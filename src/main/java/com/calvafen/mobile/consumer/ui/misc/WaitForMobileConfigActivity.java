/*
 * Acts as the launch gate: the app waits here until the mobile config is ready, then moves on to
 * the next screen. onCreate picks the next intent: a deep-link route for a VIEW intent with data,
 * otherwise MainActivity. It then checks the config manager's load status. While resumed, the
 * activity is registered on the event bus, so loaded and failed events either continue the launch
 * or show the retry frame. continueLaunch may first require a store choice, then sets up Branch,
 * syncs the login if needed, and resolves a Branch link before launching. A category list is also
 * fetched into a shared static, so category deep links holding ids can be rewritten into
 * display-name paths.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindBool;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.bus.BusProvider;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigFailedEvent;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigLoadedEvent;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.CalvaFenApiRequests;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryListRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.session.GeofenceManager;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.session.NotificationHelper;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractLoggingActivity;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.DebugLog;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.v2.notification.SubscriptionRepository;
import com.squareup.otto.Subscribe;

import dagger.android.AndroidInjection;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Activity that waits for the mobile config to load before redirecting to the next screen.
 */
public class WaitForMobileConfigActivity extends AbstractLoggingActivity {



    /**
     * Both flags are filled from boolean resources by ButterKnife.bind in onCreate, through the
     * generated binding class. They read false until then.
     */
    @BindBool(R.bool.signOutStartMain) boolean shouldSignOutAndStartMain;
    @BindBool(R.bool.needsStoreIdForSearch) boolean needsStoreIdForSearch;

    /**
     * Used only to invalidate the repository when a config reset is requested.
     */
    @Inject SubscriptionRepository notifyMeFacade;

    private static final AppLogger logger = new AppLogger(WaitForMobileConfigActivity.class);
    /**
     * Set in onCreate and replaced by openDeepLink when Branch hands back a link. launchNextScreen
     * and the Branch fallbacks start whatever it holds at that moment.
     */
    private Intent nextIntent = null;

    /**
     * launchNextScreen is the only shown writer of this extra, and isFirstActivity reads it back
     * on the screen that was started.
     */
    private static final String firstActivityExtra = withPackagePrefix("isFirstActivity");
    private static final String resetConfigExtra = withPackagePrefix("resetConfig");

    @Override
    public void onNewIntent(Intent intent) {
        // Only stores the new intent. Later getIntent calls see it, such as the reset check when
        // onActivityResult reruns the flow and the data passed to Branch, but nothing is re-routed
        // now.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so notifyMeFacade is ready before
        // loadConfigOrContinue can use it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_misc_wait_for_mobile_config);
        ButterKnife.bind(this);

        NotificationHelper.dismissNotificationFromIntent(getIntent());

        String action = getIntent().getAction();
        Uri uri = getIntent().getData();
        // A deep-link launch needs both ACTION_VIEW and a data URI. Marking the application as
        // opened from a deep link happens even if the route produces no intent.
        if ((action != null && action.equals(Intent.ACTION_VIEW)) && uri != null) {
            CalvaFenApplication.getInstance().openedFromDeepLink = true;
            nextIntent = DeepLinkRoute.fromUri(uri).createIntent(this);
        }
        // This covers ordinary launches and a deep-link route whose createIntent returned null.
        if (nextIntent == null) {
            nextIntent = new Intent(this, MainActivity.class);
        }

        findViewById(R.id.wait_for_mobile_root).setBackgroundResource(R.drawable.splash_screen);

        findViewById(R.id.retry_request_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });

        // If the config is already loaded, this continues the launch synchronously, before the
        // category request below is sent.
        loadConfigOrContinue();

        // Sent on every launch without opening anything. The response only fills
        // CalvaFenApplication.categories for later category links.
        requestCategories(false, "");
    }

    /**
     * Drives the app init process depending on the mobile config load status.
     * <p/>
     * If a config reset was requested, the current config is invalidated and a new load is started.
     */
    private void loadConfigOrContinue() {
        final MobileConfigManager configManager = MobileConfigManager.getInstance();

        // A reset ignores the current load status. It invalidates the subscription repository and
        // reloads, and the outcome comes back through the bus events.
        if (getIntent().getBooleanExtra(resetConfigExtra, false)) {
            notifyMeFacade.invalidate();
            configManager.loadConfig(null, null);
        } else {
            switch (configManager.getLoadStatus()) {
                // A load is already running, so the retry frame is hidden and the loaded or failed
                // event will move things on.
                case REQUEST_IN_FLIGHT:
                    hideBadNetwork();
                    break;
                case NOT_REQUESTED_YET:
                    configManager.loadConfig(null, null);
                    break;
                case LOADED:
                    continueLaunch();
                    break;
                // Every other status, such as a failed load, shows the retry frame.
                default:
                    showBadNetwork();
                    break;
            }
        }
    }

    /**
     * Create an intent that opens a specific link once the mobile config is loaded.
     *
     * @param ctx the context.
     * @param uri the URI.
     * @return the intent.
     */
    public static Intent createViewIntent(Context ctx, Uri uri) {
        Intent intent = new Intent(ctx, WaitForMobileConfigActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        return intent;
    }

    @Subscribe
    public void onMobileConfigLoad(MobileConfigLoadedEvent event) {
        // The loaded event alone is not enough: a null config is handled the same way as a network
        // failure.
        if (MobileConfigManager.getInstance().getConfig() == null) {
            logger.error("Got mobile config load event, but no mobile config!");
            showBadNetwork();
        } else {
            continueLaunch();
        }
    }

    private void continueLaunch() {

        // if we haven't set our personal store and we need one, launch Set My Store
        String myStore = AppConfig.getValue(AppConfig.ConfigKey.YOUR_STORE_FOR_SEARCH);
        // Request code 3 matches onActivityResult, which reruns the whole flow whatever the result
        // code is. If the config is still loaded and the store is still empty, the store screen
        // opens again.
        if (needsStoreIdForSearch && TextUtils.isEmpty(myStore)) {
            startActivityForResult(StoresActivity.createSetMyStoreIntent(this), 3);
        } else {
            MobileConfig config = MobileConfigManager.getInstance().getConfig();
            // Branch is created at most once, and only when the config carries a Branch API key.
            if(Branch.getInstance() == null && config.getBranchMetricsApiKey().isPresent()){
                Branch.getInstance(CalvaFenApplication.getInstance(), config.getBranchMetricsApiKey().get());
            }
            DebugLog.setKey("MobileConfigID", config.getMobileConfigId());
            // After a successful sync, and after errors when shouldSignOutAndStartMain is set, the
            // flow goes on to resolveBranchLink. The other error path opens the logout screen and
            // does not finish this activity.
            if (SessionCache.needsSync()) {
                LoginHelper.login(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        resolveBranchLink();
                    }
                }, new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse response) {
                        handleResponse(response);

                    }

                    @Override
                    public void onNetworkError(ApiResponse response) {
                        handleResponse(response);
                    }

                    // Both error kinds share this handler. A null response or a null message skips
                    // the toast but still runs the branching below.
                    private void handleResponse(ApiResponse response) {
                        if (response != null && response.getErrorMessage() != null) {
                            Toaster.showToastMessage(response.getErrorMessage());
                        }

                        // With auto-login enabled, three stored preferences are removed before the
                        // launch continues.
                        if (shouldSignOutAndStartMain) {
                            if(AppConfig.isAutoLoginEnabled())
                            {
                                AppConfig.removePreference("myproperty2");
                                AppConfig.removePreference("myproperty3");
                                AppConfig.removePreference("myproperty4");
                            }
                            resolveBranchLink();

                        } else {

                            startActivity(LoginActivity.createLogoutIntent(WaitForMobileConfigActivity.this));
                        }
                    }
                });
            } else {
                resolveBranchLink();
            }
        }

    }

    @Subscribe
    public void onMobileConfigNotLoaded(MobileConfigFailedEvent event) {
        showBadNetwork();
    }

    private void retryLoad() {
        MobileConfigManager.getInstance().loadConfig(null, null);
        hideBadNetwork();
    }

    private void showBadNetwork() {
        findViewById(R.id.bad_network_frame).setVisibility(View.VISIBLE);
    }

    private void hideBadNetwork() {
        findViewById(R.id.bad_network_frame).setVisibility(View.GONE);
    }

    private void resolveBranchLink(){
            logger.debug("getting branch info");
            Optional<String> key = MobileConfigManager.getInstance().getConfig().getBranchMetricsApiKey();
            // The Branch session is started only when there is a key and an instance. That
            // instance is created in continueLaunch.
            Branch branch = Branch.getInstance();
            if (key.isPresent() && key.get() != null && branch != null){
                // The Adobe visitor id is attached as request metadata before the session starts,
                // so it travels with the session request.
                branch.setRequestMetadata("$adobe_visitor_id", CalvaFenApplication.getInstance().adobeVisitorId);
                // The launching intent's data URI is handed to Branch along with this activity.
                branch.initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject ref, BranchError error) {

                        // Any Branch error, missing payload or missing "deeplink" key falls back
                        // to the default next intent, unless launchNextScreen below has already
                        // started it.
                        if (error == null && ref != null) {
                            // The raw referring parameters are kept on the application even when
                            // no deeplink key follows.
                            CalvaFenApplication.getInstance().branchReferringParams = ref;
                            try {
                                // getString throws when the key is absent, and the catch below
                                // then starts the default next intent.
                                String deepLink = ref.getString("deeplink");
                                if (deepLink != null) {
                                    GeofenceManager.appendDebugLog(CalvaFenApplication.getInstance().getApplicationContext(), "Branch sent us the link: <" + deepLink + ">");

                                    // category links carry the category id, which has to be resolved to its name path
                                    if (deepLink.contains("MerchantCategoryID")) {
                                        openCategoryLink(deepLink);
                                    } else {
                                        openDeepLink(deepLink);
                                    }
                                }
                            } catch (Exception e) {
                                if (!isFinishing()) {
                                    startActivity(nextIntent);
                                    finish();
                                }
                            }

                        } else if (!isFinishing()) {
                            startActivity(nextIntent);
                            finish();
                        }
                    }
                }, getIntent().getData(), this);

            }

        // Runs whether or not a Branch session was started. Without Branch, this is the only path
        // that launches the next screen.
        launchNextScreen();
    }

    /**
     * Launches the next screen.
     * <p/>
     * Sets task flags accordingly and finishes the current activity.
     */
    private void launchNextScreen() {
        // setFlags replaces any flags the intent already had, such as those set by a deep-link
        // route, leaving only CLEAR_TOP.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nextIntent.putExtra(firstActivityExtra, true); // set the beginning of the flow
        logger.debug("Launching activity: " + AppLogger.describeIntent(nextIntent));
        startActivity(nextIntent);
        finish();
    }

    public void openDeepLink(String link){
        // Unlike launchNextScreen, this path sets no CLEAR_TOP flag and no first-activity extra on
        // the new intent. Attribution is captured from the same link.
        nextIntent = DeepLinkRoute.fromUri(Uri.parse(link)).createIntent(this);
        CalvaFenApplication.getInstance().captureAttributions(Uri.parse(link));
        startActivity(nextIntent);
        finish();
    }

    public void openCategoryLink(String link){
        // When categories are not loaded yet, a new request opens the link once a non-empty list
        // arrives. If that request fails or returns nothing, no screen is opened from here.
        if (CalvaFenApplication.categories == null || CalvaFenApplication.categories.isEmpty()){
            requestCategories(true, link);
        } else {
            link = appendCategoryComponents(link);
            openDeepLink(link);
        }
    }

    /**
     * This extra has no default in the intent, so it reads false for any activity not started
     * through launchNextScreen.
     */
    public static boolean isFirstActivity(Activity activity) {
        return activity.getIntent().getBooleanExtra(firstActivityExtra, false);
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is registered only while resumed, so config events posted while it is
        // paused are not delivered here.
        BusProvider.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.unregister(this);
    }

    public static Intent createResetConfigIntent(Context context) {
        Intent intent = new Intent(context, WaitForMobileConfigActivity.class);
        // Read in loadConfigOrContinue, where true forces a repository invalidation and a fresh
        // config load.
        intent.putExtra(resetConfigExtra, true);
        return intent;
    }

    public static Intent createNoResetIntent(Context context) {
        Intent intent = new Intent(context, WaitForMobileConfigActivity.class);
        // An explicit false acts the same as leaving the extra out.
        intent.putExtra(resetConfigExtra, false);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if we're returning from the set my store activity, restart the init flow
        if (requestCode == 3) {
            loadConfigOrContinue();
        }
    }

    private void requestCategories(final boolean openAfterLoad, final String link) {
        CategoryListRequest request = new CategoryListRequest();
        // Asks for the MerchantCategory column starting from an empty root category, with counts
        // included and no sorting by count.
        request.setCategoryColumn("MerchantCategory");
        request.setIncludeCounts(true);
        request.setSortByCount(false);
        request.setRootCategory("");
        CalvaFenApiRequests.requestCategoryList(request, new Response.Listener<CategoryListResponse>() {
            @Override
            public void onResponse(CategoryListResponse response) {
                // A null response leaves the previous categories in place. A non-null one replaces
                // them, and the pending link opens only if the new list is non-empty.
                if (response != null) {
                    CalvaFenApplication.categories = response.getCategories();
                    if(openAfterLoad && CalvaFenApplication.categories != null && !CalvaFenApplication.categories.isEmpty()) {
                        openDeepLink(appendCategoryComponents(link));
                    }
                }
            }


        }, new ApiCallback() {
            // Failures are silently dropped: the shared categories stay as they were, and a
            // pending category link is never opened.
            @Override
            public void onServiceError(ApiResponse response) {

            }

            @Override
            public void onNetworkError(ApiResponse response) {

            }
        });

    }

    /**
     * Example: for "x?MerchantCategoryID%3Aa > b&%24original_url=y", params[0] is
     * "x?MerchantCategoryID%3Aa > b" and the id path is "a > b". If both ids resolve, the result
     * is "x?MerchantCategoryComponents%3AWomen > Tops&%24original_url=y". A link without the id
     * marker comes back unchanged.
     */
    public static String appendCategoryComponents(String link) {
        String[] params = link.split("&%24original_url");
        String[] categoryPair;
        String newCategoryName;
        String newLink = link;
        String urlCategoryName;
        if (params.length > 0) {
            categoryPair = params[0].split("MerchantCategoryID%3A");
            if (categoryPair.length > 1) {
                urlCategoryName = categoryPair[1];
                newCategoryName = buildCategoryComponents(urlCategoryName);
                if (!newCategoryName.isEmpty()) {
                    // String.replace swaps every occurrence of the marker and id path, not just
                    // the first.
                    newLink = newLink.replace("MerchantCategoryID%3A" + urlCategoryName, "MerchantCategoryComponents%3A" + newCategoryName);
                }
            }
        }
        return newLink;
    }

    /**
     * Each " > " segment is resolved in place against CalvaFenApplication.categories, which must
     * be non-null here; the callers shown check that first. The segments are joined back with " >
     * ", and "&" becomes "%26" so a name cannot start a new query parameter. An empty input is
     * returned as is.
     */
    public static String buildCategoryComponents(String categoryName) {
        String displayCategoryName = categoryName;
        String[] categoryComponents = categoryName.split(" > ");
        if (!categoryName.isEmpty()) {
            resolveCategoryNames(CalvaFenApplication.categories, 0, categoryComponents);

            String newCategoryName = "";
            for (int i = 0; i < categoryComponents.length; i++) {
                newCategoryName += categoryComponents[i];
                if (i != categoryComponents.length - 1) {
                    newCategoryName += " > ";
                }
            }

            displayCategoryName = newCategoryName.replaceAll("&", "%26");
        }
        return displayCategoryName;
    }

    /**
     * Walks one tree level per component. At each level it takes the first category whose id
     * matches the component, ignoring case, writes its display name into the array, and recurses
     * into its subcategories for the next index. Example: ["w","t"] with top-level id "W" named
     * "Women" and child "t" named "Tops" becomes ["Women","Tops"]. Matching stops at the first
     * level with no match, so the components after it stay as ids. Display names and subcategory
     * lists must be non-null.
     */
    public static void resolveCategoryNames(List<CategoryModel> categories, int index, String[] components) {
        String categoryId = components[index];
        for(int i = 0; i < categories.size(); i++) {
            String resolvedCategoryId = categories.get(i).getCategoryId();
            String resolvedCategoryName = categories.get(i).getDisplayName();
            if(resolvedCategoryId != null && !resolvedCategoryId.isEmpty() && !resolvedCategoryName.isEmpty() && resolvedCategoryId.equalsIgnoreCase(categoryId)) {
                components[index] = resolvedCategoryName;
                List<CategoryModel> subCategories = categories.get(i).getSubCategories();
                if(subCategories.size() > 0 && index < components.length - 1){
                    resolveCategoryNames(subCategories, index + 1, components);
                }
                break;
            }
        }
    }
}
