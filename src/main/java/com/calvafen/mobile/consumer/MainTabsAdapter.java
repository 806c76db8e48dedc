/*
 * Pager adapter for the home screen that holds a private copy of the layout rows and builds one
 * fragment per row in getItem. A tab's screen comes from its deep link route, parsed anew on every
 * call by routeOf; when no route kind matches, it falls back to a layout screen. instantiateItem
 * remembers the store locator and message center fragments so the host can reach them. reloadTabs
 * swaps the rows and clears those references, and reloadLayouts then rebuilds every page, because
 * getItemPosition makes the pager drop each page on a data set change.
 */
package com.calvafen.mobile.consumer;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.calvafen.mobile.consumer.deeplink.AdsLoyaltyDeepLink;
import com.calvafen.mobile.consumer.deeplink.CategoryDeepLink;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.deeplink.InstagramRoute;
import com.calvafen.mobile.consumer.deeplink.LayoutRoute;
import com.calvafen.mobile.consumer.deeplink.LoyaltyRoute;
import com.calvafen.mobile.consumer.deeplink.MessageCenterRoute;
import com.calvafen.mobile.consumer.deeplink.MessageInboxRoute;
import com.calvafen.mobile.consumer.deeplink.NewProductSearchRoute;
import com.calvafen.mobile.consumer.deeplink.SearchDeepLink;
import com.calvafen.mobile.consumer.deeplink.SetMyStoreDeepLink;
import com.calvafen.mobile.consumer.deeplink.StoreSearchDeepLink;
import com.calvafen.mobile.consumer.deeplink.UrlDeepLink;
import com.calvafen.mobile.consumer.deeplink.WishlistDeepLink;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.ui.messageInbox.MessageInboxFragment;
import com.calvafen.mobile.consumer.ui.misc.AdsLoyaltyFragment;
import com.calvafen.mobile.consumer.ui.misc.InstagramFeedListFragment;
import com.calvafen.mobile.consumer.ui.misc.LandingLayoutFragment;
import com.calvafen.mobile.consumer.ui.misc.LoyaltyFragment;
import com.calvafen.mobile.consumer.ui.misc.ParentTabFragment;
import com.calvafen.mobile.consumer.ui.misc.StoryFragment;
import com.calvafen.mobile.consumer.ui.misc.WebViewFragment;
import com.calvafen.mobile.consumer.ui.search.CategoryBrowseFragment;
import com.calvafen.mobile.consumer.ui.search.SearchResultsFragment;
import com.calvafen.mobile.consumer.ui.store.StoreLocatorFragment;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterFragment;
import com.calvafen.mobile.consumer.wishlist.WishlistFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The home tabs, one per layout row of the config (index = the row's Position). A tab's deep link
 * picks its screen; a tab without one, or with a layout link, shows its layout, as a story pager
 * when the layout paginates. A tab with sub layouts holds a nested pager of them.
 */
public class MainTabsAdapter extends FragmentStatePagerAdapter {

    private List<MobileLayout> tabs;
    private boolean hasLoyalty;
    private StoreLocatorFragment storeLocatorFragment;
    private MessageCenterFragment messageCenterFragment;

    public MainTabsAdapter(List<MobileLayout> tabs, FragmentManager fragmentManager, boolean hasLoyalty) {
        super(fragmentManager);
        // The list is copied, so later changes to the caller's list do not reach the pager until
        // reloadTabs is called.
        this.tabs = new ArrayList<>(tabs);
        this.hasLoyalty = hasLoyalty;
    }

    @Override
    public Fragment getItem(int position) {
        MobileLayout tab = tabs.get(position);
        // Sub layouts are checked before the deep link, so a parent tab's own link is never used
        // here; the nested fragment gets only the position.
        if (tab.hasSubLayouts()) {
            return ParentTabFragment.newInstance(position);
        }
        // The route is null when the tab has no deep link; null fails every instanceof below, so
        // such a tab goes straight to the layout screens.
        DeepLinkRoute route = routeOf(tab);
        String label = tab.getLayoutLabel();
        if (route instanceof UrlDeepLink) {
            return WebViewFragment.newInstance(((UrlDeepLink) route).getUrl(), false, null, false, false);
        } else if (route instanceof SearchDeepLink || route instanceof NewProductSearchRoute) {
            // get() is reached only with a non-null route, and routeOf gives one only when the
            // link is present.
            return SearchResultsFragment.newInstance(Uri.parse(tab.getDeepLink().get()));
        } else if (route instanceof CategoryDeepLink) {
            Uri uri = Uri.parse(tab.getDeepLink().get());
            return CategoryBrowseFragment.newInstance(uri.getQueryParameter("parentCategory"), uri.getQueryParameter("heroUrl"));
        } else if (route instanceof WishlistDeepLink) {
            return new WishlistFragment();
        } else if (route instanceof StoreSearchDeepLink || route instanceof SetMyStoreDeepLink) {
            return new StoreLocatorFragment();
        } else if (route instanceof MessageCenterRoute) {
            return MessageCenterFragment.newActivityInstance(false);
        } else if (route instanceof MessageInboxRoute) {
            return new MessageInboxFragment();
        } else if (route instanceof InstagramRoute) {
            return new InstagramFeedListFragment();
        } else if (route instanceof AdsLoyaltyDeepLink) {
            return AdsLoyaltyFragment.newInstance();
        } else if (route instanceof LoyaltyRoute && hasLoyalty) {
            return new LoyaltyFragment();
        }
        // A layout route's id replaces the tab's own layout id; for example, a tab with layout
        // "home" and a layout route to "sale" shows "sale".
        String layoutId = route instanceof LayoutRoute ? ((LayoutRoute) route).getLayoutId() : tab.getLayoutId();
        if (tab.isPaginate()) {
            return StoryFragment.newInstance(layoutId);
        }
        // Only a layout route passes its extra parameter on as the event; all other tabs pass
        // null.
        String event = route instanceof LayoutRoute ? ((LayoutRoute) route).getExtraParam() : null;
        return LandingLayoutFragment.newLayoutInstance(layoutId, label, event);
    }

    private static DeepLinkRoute routeOf(MobileLayout tab) {
        return tab.getDeepLink().isPresent() ? DeepLinkRoute.fromUri(Uri.parse(tab.getDeepLink().get())) : null;
    }

    /**
     * Also keeps the store locator and message center tabs, whether just created or restored.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super gives back the fragment the manager already holds for this position when there is
        // one, so the references below cover both new and restored pages.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof StoreLocatorFragment) {
            storeLocatorFragment = (StoreLocatorFragment) fragment;
        } else if (fragment instanceof MessageCenterFragment) {
            messageCenterFragment = (MessageCenterFragment) fragment;
        }
        return fragment;
    }

    /**
     * Every change of the data set rebuilds the tabs' screens, so reloaded layouts show.
     */
    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone on notifyDataSetChanged, so the pager destroys it and calls
        // getItem again; this is how reloadLayouts shows new layouts.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getLayoutLabel();
    }

    public List<MobileLayout> getTabs() {
        return tabs;
    }

    public MobileLayout getTab(int position) {
        // An out-of-range position, such as -1 from the lookups below, gives null rather than an
        // exception.
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    /** The sub layouts of a tab, or null. */
    public JSONArray getTabJson(int position) {
        MobileLayout tab = getTab(position);
        return tab == null ? null : tab.getSubLayouts();
    }

    public int indexOfTab(String label) {
        for (int i = 0; i < tabs.size(); i++) {
            // The comparison ignores case, and the first match wins when labels repeat.
            if (tabs.get(i).getLayoutLabel().equalsIgnoreCase(label)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first tab showing the route's screen: the same kind of route, or for a layout route the
     * tab of that layout; -1 when none does.
     */
    public int indexOfRoute(DeepLinkRoute route) {
        for (int i = 0; i < tabs.size(); i++) {
            MobileLayout tab = tabs.get(i);
            DeepLinkRoute tabRoute = routeOf(tab);
            // For a layout route, a tab matches when it has no deep link and its own layout id
            // matches, or when its own layout route points to that id; a tab with any other kind
            // of route is skipped even if its layout id is the same.
            if (route instanceof LayoutRoute) {
                String layoutId = tabRoute instanceof LayoutRoute ? ((LayoutRoute) tabRoute).getLayoutId() : tab.getLayoutId();
                if ((tabRoute == null || tabRoute instanceof LayoutRoute) && layoutId.equals(((LayoutRoute) route).getLayoutId())) {
                    return i;
                }
            } else if (tabRoute != null && tabRoute.getClass() == route.getClass()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Bottom navigation needs an icon for each tab.
     */
    public boolean hasBottomNavTabs() {
        for (MobileLayout tab : tabs) {
            if (TextUtils.isEmpty(tab.getIconUrl())) {
                return false;
            }
        }
        // Reached only when every tab has an icon; an empty tab list still gives false.
        return !tabs.isEmpty();
    }

    /**
     * No notification is sent here; call reloadLayouts afterwards so the pager rebuilds its pages
     * from the new rows.
     */
    public void reloadTabs(List<MobileLayout> tabs, boolean hasLoyalty) {
        this.tabs = new ArrayList<>(tabs);
        this.hasLoyalty = hasLoyalty;
        // The kept fragments belong to the old pages, so they are cleared and are set again as the
        // new pages get instantiated.
        storeLocatorFragment = null;
        messageCenterFragment = null;
    }

    /** Rebuilds the tabs' screens from the layouts held now. */
    public void reloadLayouts() {
        notifyDataSetChanged();
    }

    public StoreLocatorFragment getStoreLocatorFragment() {
        // Null until the store locator page has been instantiated, and again after reloadTabs.
        return storeLocatorFragment;
    }

    public MessageCenterFragment getMessageCenterFragment() {
        return messageCenterFragment;
    }
}
