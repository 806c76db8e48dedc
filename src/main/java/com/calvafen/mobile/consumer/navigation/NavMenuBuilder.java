/*
 * Fills a drawer's LinearLayout with NavigationMenuItemView rows. The rows come from the
 * configured hamburger menu items or, when that list is empty, from a fixed set of default links.
 * buildNavMenu gathers every flag, URL and style from MobileConfig, AppConfig and SessionCache and
 * passes them to addMenuItems, which chooses between the two paths. The private item builders each
 * create one default row, give it the configured menu font color and text style, and attach a
 * click listener that starts the matching screen. Rows appear in the drawer in the order of the
 * addView calls.
 */
package com.calvafen.mobile.consumer.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.login.LoginGuard;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.deeplink.DeepLinkRoute;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItem;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItemVisibilityType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.session.SessionCache;
import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivity;
import com.calvafen.mobile.consumer.ui.account.ManageCardsActivity;
import com.calvafen.mobile.consumer.ui.account.OrderHistoryActivity;
import com.calvafen.mobile.consumer.ui.checkout.CartActivity;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.ui.search.CategoryBrowseActivity;
import com.calvafen.mobile.consumer.util.analytics.QueuedTracker;
import com.calvafen.mobile.consumer.views.NavigationMenuItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the entries of the navigation menu drawer, either from the configured menu items
 * or from a default set of links.
 */
public class NavMenuBuilder {


    /**
     * Logged-in state is whether SessionCache holds a token at build time. The rows capture this
     * value and the other flags, so they do not follow later sign-ins or sign-outs until the menu
     * is built again.
     */
    public static void buildNavMenu(Activity activity,QueuedTracker mTracker, LinearLayout llLinks, MobileConfig config, Runnable signOutAction, Runnable openCloseAction) {
        List<NavMenuItem> items = config.getHamburgerMenuItems();
        config.getPrimaryButtonColor();
        if(CalvaFenApplication.getInstance().merchantId.equals("SAMPLEMERCHANT890175")) {
            config.getSecondaryButtonColor();
        }
        addMenuItems(activity, mTracker, llLinks, items, AppConfig.isEnabled(AppConfig.ConfigKey.HAS_MERCHANT_LOGIN),
                SessionCache.getToken().isPresent(), signOutAction, config.hasCategoryBrowse(), config.isNativeCheckout(),
                config.getPaymentInformationUrl(),config.getShippingAddressesUrl(), config.getOrderHistoryUrl(),
                config.getMenuTextStyle(), openCloseAction);
    }

    /**
     * Only appends to llLinks and never clears it, so calling this twice on the same layout shows
     * every entry twice.
     */
    public static void addMenuItems(final Activity activity, QueuedTracker mTracker, LinearLayout llLinks, List<NavMenuItem> items, boolean hasMerchantLogin, boolean isLoggedIn, final Runnable signOutAction, boolean showCategoryBrowse, boolean displayCheckoutLinks, final Optional<String> paymentInformationUrl, final Optional<String> shippingAddressesUrl, final Optional<String> orderHistoryUrl, TextStylesModel textStyle, final Runnable openCloseAction) {
        // The comparisons below use exact class equality, so a subclass of, for example,
        // CartActivity does not count as the cart screen, and its cart row stays clickable.
        Class activityClass = activity.getClass();

        NavigationMenuItemView view;

        // Default path: Home is always added. Sign in/out needs merchant login, and Categories
        // needs category browse. Cart needs checkout links, and the three account rows need both
        // checkout links and a logged-in user. Example: checkout on, category browse on, logged
        // out gives Home, Categories and Cart, plus Sign in if merchant login is enabled.
        if(items.isEmpty()) {
            llLinks.addView(homeItem(activity, activityClass == MainActivity.class, textStyle));
            if (hasMerchantLogin) {
                llLinks.addView(signInOutItem(activity, isLoggedIn, signOutAction, textStyle));
            }
            if (showCategoryBrowse) {
                llLinks.addView(categoriesItem(activity, activityClass == CategoryBrowseActivity.class, textStyle));
            }
            if (displayCheckoutLinks) {
                llLinks.addView(cartItem(activity, activityClass == CartActivity.class, textStyle));
                if (isLoggedIn) {
                    llLinks.addView(paymentItem(activity, activityClass == ManageCardsActivity.class, paymentInformationUrl, textStyle));
                    llLinks.addView(shippingItem(activity, activityClass == ManageAddressesActivity.class, shippingAddressesUrl, textStyle));
                    llLinks.addView(orderHistoryItem(activity, activityClass == OrderHistoryActivity.class, orderHistoryUrl, textStyle));
                }
            }
        }else{
            // found turns true at the first item whose deep link route matches the current
            // activity and then stays true, so highlight can be true for at most one item.
            boolean found = false;
            for(NavMenuItem menuItem : items){
                // Each configured item gets its own view, bound to the item with the activity and
                // openCloseAction, and it shares the tracker and text style with every other row.
                view = new NavigationMenuItemView(activity);
                view.setAnalyticsHelper(mTracker);
                view.bindMenuItem(menuItem, activity, openCloseAction);
                view.setTextStyle(textStyle);
                // Every row is set to the unhighlighted state with the configured Android menu
                // font color, whether or not it has a deep link. The deep link is parsed only to
                // update found.
                if(menuItem.getDeepLinkUri().isPresent()) {
                    // Parsing runs only when the deep link is present, because get() on an absent
                    // Guava Optional throws.
                    DeepLinkRoute route = DeepLinkRoute.fromUri(Uri.parse(menuItem.getDeepLinkUri().get()));
                    boolean highlight = route.matchesActivity(activity) && !found;
                    view.setHighlighted(false,MobileConfigManager.getInstance().getConfig().getAndroidMenuFontColor());
                    found = found || highlight;
                }else{
                    view.setHighlighted(false, MobileConfigManager.getInstance().getConfig().getAndroidMenuFontColor());
                }
                // Visibility filter: a SIGNED_OUT item is added only when logged out, a SIGNED_IN
                // item only when logged in, and any other type always. Example: a logged-out user
                // and a SIGNED_IN item pass the outer test but reach the continue below.
                if(!menuItem.getVisibilityType().equals(NavMenuItemVisibilityType.SIGNED_OUT) || !isLoggedIn) {
                    if(menuItem.getVisibilityType().equals(NavMenuItemVisibilityType.SIGNED_IN) && !isLoggedIn){
                        // Skips addView, so the view already built and bound for this item is
                        // dropped.
                        continue;
                    }
                    llLinks.addView(view);
                }
            }
        }
    }

    /**
     * highlight is true when the current activity is MainActivity. In that case no click listener
     * is attached, so tapping Home on the home screen starts nothing.
     */
    private static NavigationMenuItemView homeItem(final Activity activity, boolean highlight, TextStylesModel textStylesModel) {
        final NavigationMenuItemView view = new NavigationMenuItemView(activity);
        view.setTextResource(R.string.menu_drawer_home);
        view.setIconDrawableResource(R.drawable.ic_home_white);
        view.setHighlighted(false, MobileConfigManager.getInstance().getConfig().getAndroidMenuFontColor());
        view.setTextStyle(textStylesModel);
        if (!highlight) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts MainActivity with a plain intent carrying no flags.
                    activity.startActivity(new Intent(activity, MainActivity.class));
                }
            });
        }
        return view;
    }

    /**
     * isLoggedIn is captured when the row is built. The text, the icon and the click branch all
     * follow that value, not the session state at the moment of the click.
     */
    private static NavigationMenuItemView signInOutItem(final Activity activity, final boolean isLoggedIn, final Runnable signOutAction, TextStylesModel textStylesModel) {
        final int textId;
        final int drawableId;
        if (isLoggedIn) {
            textId = R.string.menu_drawer_sign_out;
            drawableId = R.drawable.ic_log_out_white;
        } else {
            textId = R.string.menu_drawer_sign_in;
            drawableId = R.drawable.ic_log_in_white;
        }

        final NavigationMenuItemView view = new NavigationMenuItemView(activity);
        view.setTextResource(textId);
        view.setIconDrawableResource(drawableId);
        view.setHighlighted(false, MobileConfigManager.getInstance().getConfig().getAndroidMenuFontColor());
        view.setTextStyle(textStylesModel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out order: dollar rewards, the session and customer groups are cleared
                // before signOutAction runs, so the callback sees the signed-out state. The toast
                // comes last as confirmation.
                if (isLoggedIn) {
                    ShoppingCart.setDollarRewards(new ArrayList<>());
                    SessionCache.clearSession();
                    CalvaFenApplication.getInstance().getCustomerGroups().clear();
                    signOutAction.run();
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getApplicationContext().getString(R.string.successfully_logged_out),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Signed out: opens the login screen through its interstitial intent, passing
                    // false.
                    activity.startActivity(LoginActivity.createInterstitialIntent(activity, false));
                }
            }
        });

        return view;
    }

    /**
     * Same shape as homeItem. No listener is attached while CategoryBrowseActivity is showing, and
     * otherwise a tap starts it.
     */
    private static NavigationMenuItemView categoriesItem(final Activity activity, boolean highlight, TextStylesModel textStylesModel) {
        final NavigationMenuItemView view = new NavigationMenuItemView(activity);
        view.setTextResource(R.string.menu_drawer_categories);
        view.setIconDrawableResource(R.drawable.ic_category);
        view.setHighlighted(false, MobileConfigManager.getInstance().getConfig().getAndroidMenuFontColor());
        view.setTextStyle(textStylesModel);
        if (!highlight) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, CategoryBrowseActivity.class));
                }
            });
        }
        return view;
    }

    /**
     * Same shape as homeItem. No listener is attached while CartActivity is showing, and otherwise
     * a tap starts it.
     */
    private static NavigationMenuItemView cartItem(final Activity activity, boolean highlight, TextStylesModel textStylesModel) {
        final NavigationMenuItemView view = new NavigationMenuItemView(activity);
        view.setTextResource(R.string.menu_drawer_cart);
        view.setIconDrawableResource(R.drawable.ic_cart_white);
        view.setHighlighted(false, MobileConfigManager.getInstance().getConfig().getAndroidMenuFontColor());
        view.setTextStyle(textStylesModel);
        if (!highlight) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, CartActivity.class));
                }
            });
        }
        return view;
    }

    /**
     * Account row shown only to logged-in users with checkout links. On click it still asks
     * LoginGuard first, and it navigates only when promptLoginIfNeeded returns false.
     */
    private static NavigationMenuItemView paymentItem(final Activity activity, boolean highlight, final Optional<String> paymentInformationUrl, TextStylesModel textStylesModel) {
        final NavigationMenuItemView view = new NavigationMenuItemView(activity);
        view.setTextResource(R.string.menu_drawer_payment);
        view.setIconDrawableResource(R.drawable.ic_card_white);
        view.setHighlighted(false, MobileConfigManager.getInstance().getConfig().getAndroidMenuFontColor());
        view.setTextStyle(textStylesModel);
        if (!highlight) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!LoginGuard.promptLoginIfNeeded(activity)) {
                        // A configured payment URL takes precedence and opens in the web view
                        // under the MANAGE_PAYMENT_CARDS screen name. Without one, the native
                        // ManageCardsActivity opens.
                        if (paymentInformationUrl.isPresent()) {
                            Intent mobileOnlyIntent = WebViewActivity.createIntentForScreen(activity, paymentInformationUrl.get(), "MANAGE_PAYMENT_CARDS");
                            activity.startActivity(mobileOnlyIntent);
                        } else {
                            activity.startActivity(ManageCardsActivity.newIntent(activity));
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Same flow as paymentItem, using the shipping URL and the MANAGE_ADDRESSES screen name, and
     * falling back to ManageAddressesActivity.
     */
    private static NavigationMenuItemView shippingItem(final Activity activity, boolean highlight, final Optional<String> shippingAddressesUrl, TextStylesModel textStylesModel) {
        final NavigationMenuItemView view = new NavigationMenuItemView(activity);
        view.setTextResource(R.string.menu_drawer_shipping);
        view.setIconDrawableResource(R.drawable.ic_truck);
        view.setHighlighted(false, MobileConfigManager.getInstance().getConfig().getAndroidMenuFontColor());
        view.setTextStyle(textStylesModel);
        if (!highlight) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!LoginGuard.promptLoginIfNeeded(activity)) {
                        if (shippingAddressesUrl.isPresent()) {
                            Intent mobileOnlyIntent = WebViewActivity.createIntentForScreen(activity, shippingAddressesUrl.get(), "MANAGE_ADDRESSES");
                            activity.startActivity(mobileOnlyIntent);
                        } else {
                            Intent intent = ManageAddressesActivity.newIntent(activity);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Same flow as paymentItem, using the ORDER_HISTORY screen name and falling back to a plain
     * OrderHistoryActivity intent.
     */
    private static NavigationMenuItemView orderHistoryItem(final Activity activity, boolean highlight, final Optional<String> orderHistoryUrl, TextStylesModel textStylesModel) {
        final NavigationMenuItemView view = new NavigationMenuItemView(activity);
        view.setTextResource(R.string.menu_drawer_order_history);
        view.setIconDrawableResource(R.drawable.ic_history_white);
        view.setHighlighted(false, MobileConfigManager.getInstance().getConfig().getAndroidMenuFontColor());
        view.setTextStyle(textStylesModel);
        if (!highlight) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!LoginGuard.promptLoginIfNeeded(activity)) {
                        if (orderHistoryUrl.isPresent()) {
                            Intent mobileOnlyIntent = WebViewActivity.createIntentForScreen(activity, orderHistoryUrl.get(), "ORDER_HISTORY");
                            activity.startActivity(mobileOnlyIntent);
                        } else {
                            activity.startActivity(new Intent(activity, OrderHistoryActivity.class));
                        }
                    }
                }
            });
        }
        return view;
    }

}
