package com.calvafen.mobile.consumer.ui.misc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindBool;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.MainTabsAdapter;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.CartMenu;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.deeplink.MessageCenterRoute;
import com.calvafen.mobile.consumer.deeplink.MessageInboxRoute;
import com.calvafen.mobile.consumer.deeplink.StoreSearchDeepLink;
import com.calvafen.mobile.consumer.intentservices.UpdateGeofencesJobIntentService;
import com.calvafen.mobile.consumer.layout.StyleProvider;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.update.AppUpdater;
import com.calvafen.mobile.consumer.update.UpdateCheckListener;
import com.calvafen.mobile.consumer.update.UpdateType;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.radioplayer.PlayerActivity;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.base.AbstractDrawerActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignUpActivity;
import com.calvafen.mobile.consumer.ui.login.SignInFragment;
import com.calvafen.mobile.consumer.ui.product.ProductBundleActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.ui.search.SearchResultsFragment;
import com.calvafen.mobile.consumer.ui.store.StoreDetailActivity;
import com.calvafen.mobile.consumer.ui.store.StoreSelectionListener;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;
import com.calvafen.mobile.consumer.util.TypefaceHelper;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.v2.WalletSupport;
import com.calvafen.mobile.consumer.v2.conversation.ConversationManager;
import com.calvafen.mobile.consumer.v2.core.data.inbox.MessageInboxManager;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterFragment;
import com.calvafen.mobile.consumer.v2.messageCenter.style.remote.StyleProfileRepository;
import com.calvafen.mobile.consumer.views.form.button.ButtonConfig;
import com.calvafen.mobile.consumer.wishlist.WishlistFragment;

import dagger.android.AndroidInjection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AbstractDrawerActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, StyleProvider, SignInFragment.SignInHost, LandingLayoutFragment.AuthResultListener,
        SearchResultsFragment.SearchResultsListener, StoreSelectionListener, MessageCenterFragment.Host, WishlistFragment.WishlistListener {

    private static final AppLogger logger = new AppLogger(MainActivity.class);

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.bottom_navigation)
    CustomFontBottomNavigationView bottomNavigationView;
    @BindView(R.id.view_pager)
    CustomSwipeViewPager viewPager;

    @BindBool(R.bool.needs_store_id_for_search)
    boolean needsStoreIdForSearch;

    /**
     * Static, so the static lookups by name or route can read the most recently created adapter.
     * They return -1 while no adapter exists, but getTabJson has no such guard.
     */
    private static MainTabsAdapter tabAdapter;

    private String currentTabName;

    private Optional<Integer> pendingTabIndex = Optional.absent();
    private String  pendingConvoId   = null;
    private MenuItem pendingMenuItem  = null;

    private int permissionRequestCount = 0;
    private FullscreenVideoHelper fullscreenVideoHelper;
    private int tabTextColor;
    Optional<String> fontName;
    // Token used to cancel the update check in onPause
    private String layoutUpdateToken = null;
    private boolean bottomNavEnabled = true;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Returns -1 while no adapter has been created.
     */
    public static int tabIndexForName(String tabTitle) {
        return tabAdapter == null ? -1 : tabAdapter.indexOfTab(tabTitle);
    }

    public static int tabIndexForDestination(DeepLinkRoute route) {
        return tabAdapter == null ? -1 : tabAdapter.indexOfRoute(route);
    }

    public static JSONArray getTabJson(int index) {
        return tabAdapter.getTabJson(index);
    }

    @Inject
    WalletSupport adsWrapper;

    @Inject
    MessageInboxManager messageInboxFacade;

    @Inject
    ConversationManager conversationFacade;

    @Inject
    StyleProfileRepository snapStyleFacade;

    @Override
    public FullscreenVideoHelper getFullscreenVideoHelper() {
        return fullscreenVideoHelper;
    }

    @Override
    public void onStoreSelected(StoreModel store) {
        startActivity(StoreDetailActivity.createIntent(this, store));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        logger.debug("Started up with intent: " + AppLogger.describeIntent(getIntent()));

        setContentLayout(R.layout.activity_misc_main);
        hasActionBarMenu = true;
        ButterKnife.bind(this);

        AppRater.recordLaunch(this);

        // onNewIntent runs before the tab adapter exists, so it only records the pending tab index
        // and conversation id from the launch intent; the tab switch itself happens later in
        // registerLayoutUpdates, once the pager has an adapter.
        onNewIntent(getIntent());

        ShoppingCart.loadProducts();

        // The adapter is built from the config rows. An offscreen limit of 4 keeps up to four
        // pages on each side of the current one alive, so switching between tabs does not recreate
        // their fragments.
        tabAdapter = new MainTabsAdapter(getMobileConfig().getLayoutRows(), getSupportFragmentManager(), getMobileConfig().hasLoyalty());
        viewPager.setAdapter(tabAdapter);
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);

        tabTextColor = getMobileConfig().getTabTextColor();
        fontName = getMobileConfig().getMenuTextStyle().getFont();

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                MainActivity.this.onTabSelected(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Track the first tab's page unless another tab was requested
        tabLayout.post(() -> {
            // This runs after the first layout pass, when setupTopTabs has set currentTabName to
            // the first tab's label. The page is tracked only if no other tab is pending (an
            // absent index, or index 0). With bottom navigation currentTabName stays null here, so
            // nothing is tracked.
            if ((!pendingTabIndex.isPresent() || pendingTabIndex.get() == 0) && currentTabName != null) {
                CalvaFenApplication.getInstance().getAdobeAnalytics().trackPage(currentTabName);
            }
        });

        // Choose top tabs or bottom navigation from the config
        if (!getMobileConfig().hasBottomNavigationOnAndroid()) {
            bottomNavEnabled = getMobileConfig().hasBottomNavigationOnAndroid() || tabAdapter.hasBottomNavTabs();
        }

        // Top tabs allow swiping between pages. Bottom navigation turns swiping off and hides the
        // tab strip, so page changes come only from the navigation item listener.
        if (!bottomNavEnabled) {
            setupTopTabs();
            viewPager.setSwipeEnabled(true);
            bottomNavigationView.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.GONE);
            viewPager.setSwipeEnabled(false);
            setupBottomNavigation();
        }
        // The item id is mapped back to a position with positionForTabItemId. An id outside
        // tab_item_0..4 gives -1, so the ids given in setupBottomNavigation must stay within that
        // range.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            final int newTabPosition = positionForTabItemId(item.getItemId());
            // The hidden TabLayout follows the pager and reports the selection (onTabSelected).
            viewPager.setCurrentItem(newTabPosition, false);
            return true;
        });

        fullscreenVideoHelper = new FullscreenVideoHelper(this);
    }

    @Override
    public void onBackPressed() {
        // The back press goes to the video helper first. Only when hideIfShowing returns false does the
        // activity finish or fall back to default back handling.
        if (!fullscreenVideoHelper.hideIfShowing()) {
            if (adsWrapper.isAvailable()) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the session needs a sync, the screen hands over to WaitForMobileConfigActivity and
        // finishes, and none of the drawer, cart or geofence work runs.
        if (SessionCache.needsSync()) {
            final Intent i = WaitForMobileConfigActivity.createNoResetIntent(this);
            startActivity(i);
            finish();
        } else {
            setupDrawer();
            if (pendingMenuItem != null) {
                CartMenu.updateCartMenuItem(this, pendingMenuItem);
            }

            // The location permission is requested only when permissionRequestCount is 1, so only
            // on the second resume; the first resume only increments the counter. Once the
            // permission is granted, the method returns before the counter increments and before
            // invalidateOptionsMenu runs.
            if (getMobileConfig().isGeofencingEnabled()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    UpdateGeofencesJobIntentService.enqueueUpdate(this);
                    return;
                } else if (permissionRequestCount == 1) {
                    // Request code 7 must match the case in onRequestPermissionsResult, which
                    // enqueues the geofence update once the result comes back granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7);
                }
            }
            permissionRequestCount++;
            invalidateOptionsMenu();
        }
    }

    public void setupDrawer() {
        // isDataLoaded marks a fresh MobileConfig. It is reset first, so the tab rebuild below
        // runs once per load. Otherwise the screen only checks for layout updates.
        if (CalvaFenApplication.getInstance().isDataLoaded()) {
            // Reset MobileConfig status
            CalvaFenApplication.getInstance().setDataLoaded(false);

            // The adapter is reloaded with new rows and the pager is notified before the tab views
            // are rebuilt, so setupTopTabs and setupBottomNavigation read the new tab list.
            tabAdapter.reloadTabs(getMobileConfig().getLayoutRows(), getMobileConfig().hasLoyalty());
            viewPager.getAdapter().notifyDataSetChanged();

            // Reload the products
            ShoppingCart.loadProducts();
            if (!bottomNavEnabled) {
                setupTopTabs();
            } else {
                setupBottomNavigation();
            }

        } else {
            registerLayoutUpdates();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        fullscreenVideoHelper.release();
        // The shared player is paused when this activity is destroyed, so audio does not keep
        // playing after the main screen is gone.
        if (PlayerActivity.player != null) {
            PlayerActivity.player.pause();
        }
    }

    /*
    *  Google API client callbacks
    * */

    @Override
    public void onConnected(Bundle bundle) {
        logger.info("Connected to Google API Client: " + bundle);

    }

    @Override
    public void onConnectionSuspended(int i) {
        logger.warn("Connection suspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }



    public void refreshTabBadges() {
        for (int i = 0; i < tabAdapter.getTabs().size(); i++) {
            MobileLayout tab = tabAdapter.getTab(i);
            if (tab != null && tab.getDeepLink().isPresent()) {
                DeepLinkRoute route = DeepLinkRoute.fromUri(Uri.parse(tab.getDeepLink().get()));
                if (route instanceof MessageInboxRoute
                        && tabLayout != null
                        && tabLayout.getTabAt(i) != null
                        && tabLayout.getTabAt(i).getCustomView() != null) {
                    View v = tabLayout.getTabAt(i).getCustomView();
                    TextView tvTitle = v.findViewById(R.id.tv_title);
                    TextView tvCount = v.findViewById(R.id.tv_count);
                    updateMessageBadge(tvTitle, tvCount);
                }
            }
        }
    }

    private void setupTopTabs() {
        MobileConfig config = MobileConfigManager.getInstance().getConfig();

        logger.debug("Setting up tabs");
        tabLayout.setSelectedTabIndicatorHeight(ViewUtils.dpToPx(3, this));
        tabLayout.setSelectedTabIndicatorColor(config.getPrimaryButtonColor());
        tabLayout.setBackgroundColor(config.getTabColor());
        for (int i = 0; i < tabAdapter.getTabs().size(); i++) {
            final MobileLayout tab = tabAdapter.getTabs().get(i);

            View tabView = createTabView(tab);
            // A tab is only given a custom view when TabLayout has a tab at that index.
            // currentTabName keeps the first label it sees and is not overwritten by later tabs.
            TabLayout.Tab currentTab = tabLayout.getTabAt(i);
            if (currentTab != null) {
                tabLayout.getTabAt(i).setCustomView(tabView);
            }

            if (currentTabName == null) {
                currentTabName = tab.getLayoutLabel();
            }
        }
        // Widths are read in a post because custom views have no measured width until layout. If
        // the tabs together are narrower than the screen, a filler view covers the rest at the top
        // right. Example: tabs of 300 px on a 1080 px screen get a 780 px filler, 48 dp high.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                int totalTabsWidth = 0;
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    totalTabsWidth += tabLayout.getTabAt(i).getCustomView().getWidth();
                }
                int screenWidth = ViewUtils.getScreenWidth();
                if (totalTabsWidth < screenWidth) {
                    RelativeLayout parent = findViewById(R.id.main_parent);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parent.getLayoutParams());
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.height = ViewUtils.dpToPx(48, MainActivity.this);
                    layoutParams.width = screenWidth - totalTabsWidth;

                    View leftFill = getLayoutInflater().inflate(R.layout.custom_tab_filler, null);
                    leftFill.setMinimumWidth(screenWidth - totalTabsWidth);
                    leftFill.setLayoutParams(layoutParams);
                    parent.addView(leftFill);
                }
            }
        });

        // With more than four tabs the titles shrink to 12 sp, down from the 15 sp set in
        // createTabView, so that they fit.
        if (tabLayout.getTabCount() > 4) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TextView t = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_title);
                t.setTextColor(tabTextColor);
                t.setTextSize(12);
            }
        }

        if (getCurrentTab() != null) {
            setCurrentScreen(getCurrentTab().getLayoutLabel());
        }
    }

    private void setupBottomNavigation() {
        final Menu bottomMenu = bottomNavigationView.getMenu();
        bottomMenu.clear();

        // Example: seven tabs with a maximum of five items gives menu entries for tabs 0 to 4
        // only.
        int maxMenuItems = tabAdapter.getTabs().size();
        if (maxMenuItems > bottomNavigationView.getMaxItemCount()) {
            maxMenuItems = bottomNavigationView.getMaxItemCount();
        }

        for (int tabPos = 0; tabPos < maxMenuItems; tabPos++) {
            final MobileLayout tab = tabAdapter.getTab(tabPos);
            // Item ids come from the menu's current size, so after the clear above the ids match
            // tab positions 0, 1, 2, and so on. The loop is capped at the view's maximum item
            // count, so positions past that cap never appear in the bottom bar.
            final MenuItem menuItem = bottomMenu.add(0, tabItemIdForPosition(bottomMenu.size()), 0, tab.getLayoutLabel());
            loadMenuIcon(menuItem, tab.getIconUrl(), false);
        }

        if (getCurrentTab() != null) {
            setCurrentScreen(getCurrentTab().getLayoutLabel());
        }
        refreshActionBar();
    }

    private void onTabSelected(int position) {
        Map params = new HashMap<>();
        String layoutLabel = tabAdapter.getTabs().get(position).getLayoutLabel();
        if (layoutLabel != null) {
            params.put(AnalyticsParam.ROOT_PAGE_TABS,
                    getString(R.string.adobe_prefix).toUpperCase()
                            + ": " + "APP Footer > "
                            + layoutLabel);
            defaultScreen = layoutLabel;
        }
        if (currentScreen != null) {
            previousScreen = currentScreen;
        }
        currentScreen = layoutLabel;

        AnalyticsEvent event = null;

        // Only positions 0 to 4 have a tab event. For other positions the TAB event and its page
        // tracking are skipped, but the CHANGE_TAB event is still sent.
        if (position == 0) {
            event = AnalyticsEvent.TAB_0;
        } else if (position == 1) {
            event = AnalyticsEvent.TAB_1;
        } else if (position == 2) {
            event = AnalyticsEvent.TAB_2;
        } else if (position == 3) {
            event = AnalyticsEvent.TAB_3;
        } else if (position == 4) {
            event = AnalyticsEvent.TAB_4;
        }

        registerLayoutUpdates();

        if (layoutLabel != null) {
            currentTabName = layoutLabel;
            QueuedTracker analytics = CalvaFenApplication.getInstance().getAdobeAnalytics();
            if (event != null) {
                params.put(AnalyticsParam.PAGE_CATEGORY_VALUE, layoutLabel);
                analytics.trackEventWithParams(new TrackingEvent(layoutLabel,
                        EventType.NAVIGATION,
                        event,
                        null,
                        0), params);
                // The same params map is reused, so keys are removed or cleared between events to
                // keep one event's values out of the next.
                params.remove(AnalyticsParam.ROOT_PAGE_TABS);
                // tabIndexForDestination returns -1 when no tab has that route, so a real position
                // never matches a missing route.
                if(position == tabIndexForDestination(new MessageCenterRoute())) {
                    String pageName = "STYLE_CHAT > HOME";
                    params.put(AnalyticsParam.PAGE_CATEGORY_VALUE, pageName);
                    analytics.trackPageWithParams(pageName, params);
                }else if (position == tabIndexForDestination(new StoreSearchDeepLink())) {
                    params.remove(AnalyticsParam.PAGE_CATEGORY_VALUE);
                    analytics.trackPageWithParams("Store Locator", params);
                }else{
                    analytics.trackPageWithParams(layoutLabel, params);
                }
            }
            // The map is cleared here so that the CHAT_LAYOUT and CHANGE_TAB events carry only the
            // keys added after this point.
            params.clear();
            if(position == tabIndexForDestination(new MessageCenterRoute())){
                String pageName = "STYLE_CHAT > HOME";
                analytics.trackEventWithParams(new TrackingEvent(pageName,
                        EventType.NAVIGATION,
                        AnalyticsEvent.CHAT_LAYOUT,
                        null,
                        0),params);
            }
            params.put(AnalyticsVariable.MINI_NAV_LINK_NAME, layoutLabel);

            analytics.trackEventWithParams(new TrackingEvent("HOME",
                    EventType.NAVIGATION,
                    AnalyticsEvent.CHANGE_TAB,
                    null,
                    0), params);

            //Define location update for Store Locator tab
            final MobileLayout tab = tabAdapter.getTab(position);
            if (tab != null && tab.getDeepLink() != null && tab.getDeepLink().isPresent()) {
                final DeepLinkRoute route = DeepLinkRoute.fromUri(Uri.parse(tab.getDeepLink().get()));
                // Switching to the store locator tab pushes its current location back into it so
                // the store list refreshes.
                if (route instanceof StoreSearchDeepLink && tabAdapter.getStoreLocatorFragment() != null) {
                    tabAdapter.getStoreLocatorFragment().updateLocation(tabAdapter.getStoreLocatorFragment().getLocation());
                }
            }
            refreshActionBar();
            // Tabs with sub-layouts reset their nested pager to the first sub-tab each time they
            // are selected.
            if (getCurrentTab() != null && getCurrentTab().hasSubLayouts()) {
                scrollNestedTabToTop();
            }
        }
    }

    private void refreshActionBar() {
        // Tabs with sub-layouts hide the action bar. Every other tab shows it with the tab label
        // as the title.
        if (getSupportActionBar() != null && getCurrentTab() != null && getCurrentTab().hasSubLayouts()) {
            getSupportActionBar().hide();
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            if (getCurrentTab() != null) {
                setActionBarTitle(getCurrentTab().getLayoutLabel());
            }
        }
    }

    private void scrollNestedTabToTop() {
        // instantiateItem returns the fragment the adapter already holds for that position. The
        // cast assumes that tabs with sub-layouts are backed by ParentTabFragment.
        ParentTabFragment f = (ParentTabFragment) viewPager.getAdapter().instantiateItem(viewPager, getCurrentTab().getPosition());
        if (f != null) {
            f.selectTab(0);
        }
    }

    private View createTabView(MobileLayout layout) {
        View tabView = getLayoutInflater().inflate(R.layout.custom_tab, null);
        TextView tvTitle = tabView.findViewById(R.id.tv_title);
        TextView tvCount = tabView.findViewById(R.id.tv_count);
        tvTitle.setText(layout.getLayoutLabel());

        // The route decides the badge: a message center tab shows unread conversations, an inbox
        // tab shows unread messages, and any other tab hides the count.
        if (layout.getDeepLink().isPresent() && DeepLinkRoute.fromUri(Uri.parse(layout.getDeepLink().get())) instanceof MessageCenterRoute) {
            updateConversationBadge(tvTitle, tvCount);
        } else if (layout.getDeepLink().isPresent() && DeepLinkRoute.fromUri(Uri.parse(layout.getDeepLink().get())) instanceof MessageInboxRoute) {
            updateMessageBadge(tvTitle, tvCount);
        } else {
            tvCount.setVisibility(View.GONE);
        }

        tvTitle.setTextColor(tabTextColor);
        tvTitle.setTextSize(15);
        // The configured font is applied only if preload succeeds. Otherwise the default typeface
        // stays.
        if (fontName.isPresent() && TypefaceHelper.preload(getAssets(), fontName.get())) {
            tvTitle.setTypeface(TypefaceHelper.getTypeface(getAssets(), fontName.get()), Typeface.NORMAL);
        }
        return tabView;
    }

    private void updateConversationBadge(TextView tvTitle, TextView tvCount) {
              // loadConversations returning false means no request was started, so the badge is
              // hidden at once. Otherwise the callbacks set it later, and any error hides it.
              if (!conversationFacade.loadConversations(res -> {
                    if (res.getUnreadCount() > 0) {
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText(Integer.toString(res.getUnreadCount()));
                        //padding props title text
                        int padding = ViewUtils.dpToPx(10, MainActivity.this);
                        tvTitle.setPadding(padding, 0, padding + padding, 0);
                    } else {
                        tvCount.setVisibility(View.GONE);
                    }
                }, new ApiCallback() {
                    @Override
                    public void onServiceError(ApiResponse lastResponse) {
                        tvCount.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNetworkError(ApiResponse lastResponse) {
                        tvCount.setVisibility(View.GONE);
                    }
                })) {
            tvCount.setVisibility(View.GONE);
        }
    }

    private void updateMessageBadge(TextView tvTitle, TextView tvCount) {
        messageInboxFacade.fetchInbox(
                false,
                res -> {
                    // The inbox reply can arrive after the activity is gone, so the badge views
                    // are not touched then.
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    if (res.getUnreadCount() > 0){
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText(Integer.toString(res.getUnreadCount()));
                        //padding props title text
                        int padding = ViewUtils.dpToPx(10,this);
                        tvTitle.setPadding(padding,0,padding+padding,0);
                    }else {
                        tvCount.setVisibility(View.GONE);
                    }
                }
                , null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 7:
                // An empty grant array, as when the request is interrupted, is treated as not
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UpdateGeofencesJobIntentService.enqueueUpdate(MainActivity.this);

                }
            default:
                break;
        }
    }

    private void showUpdateButton() {
        final View b = findViewById(R.id.update_button);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabAdapter.reloadLayouts();
                viewPager.postInvalidate();
                b.setVisibility(View.GONE);
            }
        });
    }

    private void registerLayoutUpdates() {
        // The token is kept so that onPause can cancel this check. A forced update launches the
        // update flow and returns early, so no refresh button appears. A major update only
        // suggests updating and then continues.
        layoutUpdateToken = AppUpdater.checkForUpdates(new UpdateCheckListener() {
            @Override
            public void onUpdatesChecked(String version, UpdateType updateType, List<JSONObject> layouts) {
                if (!CalvaFenApplication.getInstance().getAppVersionName().equals(version)) {
                    if (updateType == UpdateType.FORCED) {
                        AppUpdater.startForcedUpdate(MainActivity.this);
                        return;
                    } else if (updateType == UpdateType.MAJOR) {
                        AppUpdater.suggestUpdate(MainActivity.this);
                    }
                }
                logger.info(layouts.size() + " layouts updated");
                // Changed layouts are not applied automatically; the refresh button lets the user
                // reload them.
                if (!layouts.isEmpty()) {
                    showUpdateButton();
                }

            }
        });

        // A tab requested through the "TabNumber" extra is applied in a post to the pager, so it
        // runs after the pager has laid out its pages. The pending index is cleared only inside
        // that post, so a second call before it runs still sees the index.
        if (pendingTabIndex.isPresent()) {
            viewPager.post(() -> {
                // The presence check is repeated inside the post because the index may have been
                // consumed between scheduling and running.
                if (pendingTabIndex.isPresent()) {
                    int tab = pendingTabIndex.get();
                    viewPager.setCurrentItem(tab, !bottomNavEnabled);
                    logger.debug("Setting tabLayout to position: " + tab);
                    logger.debug("viewPager child count: " + viewPager.getChildCount());

                    final boolean hasSmoothSwipe = !getMobileConfig().hasBottomNavigationOnAndroid();
                    viewPager.setCurrentItem(tab, hasSmoothSwipe);

                    //If it is a MessageCenterRoute, open that specific conversation
                    MobileLayout tabLayout = tabAdapter.getTab(tab);
                    final MessageCenterFragment f = tabAdapter.getMessageCenterFragment();
                    if (tabLayout != null
                            && tabLayout.getDeepLink() != null
                            && tabLayout.getDeepLink().isPresent()
                            && DeepLinkRoute.fromUri(Uri.parse(tabLayout.getDeepLink().get())) instanceof MessageCenterRoute
                            && f != null
                            && f.getView() != null) {
                        // The conversation is opened in a post to the message center fragment's
                        // view so that the view is attached first. The pending id is cleared only
                        // after it opens, so getConversationId still returns it until then.
                        if (pendingConvoId != null) {
                            f.getView().post(() -> {
                                f.showConversation(pendingConvoId, false, false);
                                pendingConvoId = null;
                            });
                        }
                    }

                }
                refreshActionBar();
                pendingTabIndex = Optional.absent();
            });
        }

        // Conversation badges are refreshed on every layout check, but only for tabs whose custom
        // view already exists.
        for (int i = 0; i < tabAdapter.getTabs().size(); i++) {
            MobileLayout tab = tabAdapter.getTabs().get(i);
            if (tab.getDeepLink().isPresent() && DeepLinkRoute.fromUri(Uri.parse(tab.getDeepLink().get())) instanceof MessageCenterRoute
                    && tabLayout.getTabAt(i) != null
                    && tabLayout.getTabAt(i).getCustomView() != null) {
                updateConversationBadge(tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_title), tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_count));
            }
        }
    }

    public ViewPager getActiveViewPager() {
        if (getCurrentTab() != null && getCurrentTab().hasSubLayouts()) {
            ParentTabFragment parent = getCurrentParentFragment();
            if (parent != null) {
                return parent.getViewPager();
            }
        }

        return viewPager;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending update check is cancelled and the helper dismissed, so no callback reaches a
        // paused screen.
        AppUpdater.cancelRequest(layoutUpdateToken);
        fullscreenVideoHelper.dismiss();
        disposables.clear();
    }

    @Override
    public void onProductSelected(Product2 product) {
        if (product.isProductBundle()) {
            final Intent i = ProductBundleActivity.createBundleIntent(this, product.getProductBundleId());
            startActivity(i);
        } else {
            final Intent i = ProductDetailActivity.createIntentWithSourceProduct(this, product, null);
            startActivity(i);
        }
    }

    @Override
    public void onScrollStarted() {
        handleScrollStarted();
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    protected String getScreenName() {
        return currentTabName;
    }

    @Override
    public void onSignInSucceeded() {

    }

    @Override
    public void onSignUpRequested() {
        startActivity(MerchantSignUpActivity.createIntent(this));
    }

    @Override
    public void onGuestCheckoutRequested() {

    }

    @Override
    public void onAuthResult(LoginResponse result, ButtonConfig.Action action, AnalyticsEvent event) {
        // A login action restarts through WaitForMobileConfigActivity so the config is reloaded
        // for the signed-in user. Other actions are ignored here.
        if (action == ButtonConfig.Action.LOGIN) {
            final Intent i = WaitForMobileConfigActivity.createNoResetIntent(this);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onWishlistAction() {
        invalidateOptionsMenu();
    }

    public String getCurrentTabId() {
        MobileLayout tab = getCurrentTab();
        return tab == null ? null : tab.getLayoutId();
    }

    public MobileLayout getCurrentTab() {
        // Null before onCreate has built the adapter or bound the pager.
        return tabAdapter != null && viewPager != null ?
                tabAdapter.getTab(viewPager.getCurrentItem())
                : null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        logger.debug("Got new intent: " + AppLogger.describeIntent(getIntent()));

        // Extras are removed once read, so a later call with the same intent does not apply them
        // again.
        if (intent.hasExtra("ConvoId")) {
            pendingConvoId = intent.getStringExtra("ConvoId");
            intent.removeExtra("ConvoId");
        }

        if (intent.hasExtra("TabNumber")) {
            // Defaults to tab 0 if the extra is present but not an int.
            pendingTabIndex = Optional.of(intent.getIntExtra("TabNumber", 0));
            intent.removeExtra("TabNumber");
            setIntent(intent);
        }
    }

    private int tabItemIdForPosition(int position) {
        switch (position) {
            case 0:
                return R.id.tab_item_0;
            case 1:
                return R.id.tab_item_1;
            case 2:
                return R.id.tab_item_2;
            case 3:
                return R.id.tab_item_3;
            case 4:
                return R.id.tab_item_4;
            default:
                return -1;
        }
    }

    private int positionForTabItemId(int itemId) {
        switch (itemId) {
            case R.id.tab_item_0:
                return 0;

            case R.id.tab_item_1:
                return 1;

            case R.id.tab_item_2:
                return 2;

            case R.id.tab_item_3:
                return 3;

            case R.id.tab_item_4:
                return 4;

            default:
                return -1;
        }
    }

    private ParentTabFragment getCurrentParentFragment() {
        // Assumes the current tab is not null. Callers check this first.
        return (ParentTabFragment) viewPager.getAdapter().instantiateItem(viewPager, getCurrentTab().getPosition());
    }

    @Override
    public String getConversationId() {
        return pendingConvoId;
    }
}
