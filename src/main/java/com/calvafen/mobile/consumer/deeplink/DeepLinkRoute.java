/*
 * Maps a deep link URI to a route object and gives every route its shared defaults. fromUri
 * compares the host, ignoring case, against a fixed chain of names and builds the first route that
 * matches; an unmatched host gets MainRoute. Each route then builds the Intent for its screen, can
 * report whether an open activity already shows it, and can rebuild a URI from its route name. The
 * static helpers pull the host, fragment and path out of a URI for subclass constructors.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

public abstract class DeepLinkRoute
{
	/**
	 * A null URI fails checkNotNull with a NullPointerException. Route constructors can also
	 * throw, for example a product link whose pathOf is null, and that exception passes straight
	 * to the caller. Several routes call this method on a tab's own deep link to test whether that
	 * tab shows them.
	 */
	public static final DeepLinkRoute fromUri(Uri uri)
	{
		Preconditions.checkNotNull(uri);
		// The config is fetched once and used only for the startquiz and styleprofile hosts. When
		// it is null, those two hosts fall through to MainRoute.
		MobileConfigManager cm = MobileConfigManager.getInstance();
		MobileConfig config = cm.getConfig();
		// A null host matches no branch, because equalsIgnoreCase returns false for null, so it
		// ends in MainRoute.
		String host = uri.getHost();
		if ("product".equalsIgnoreCase(host))
		{
			return new ProductRoute(uri);
		} else if ("products".equalsIgnoreCase(host))
		{
			return new ProductsDeepLink(uri);
		} else if ("promotion".equalsIgnoreCase(host))
		{
			return new PromotionDeepLink(uri);
		} else if ("search".equalsIgnoreCase(host))
		{
			return new SearchDeepLink(uri);
		} else if ("layout".equalsIgnoreCase(host))
		{
			return new LayoutRoute(uri);
		} else if ("event".equalsIgnoreCase(host))
		{
			return new EventRoute(uri);
		} else if ("url".equalsIgnoreCase(host))
		{
			return new UrlDeepLink(uri);
		} else if ("youtube".equalsIgnoreCase(host))
		{
			return new YouTubeDeepLink(uri);
		} else if ("storesearch".equalsIgnoreCase(host))
		{
			return new StoreSearchDeepLink(uri);
		} else if ("signin".equalsIgnoreCase(host))
		{
			return new SignInDeepLink();
		} else if ("signout".equalsIgnoreCase(host))
		{
			return new SignOutDeepLink();
		} else if ("signup".equalsIgnoreCase(host))
		{
			return new SignUpDeepLink();
		} else if ("orderhistory".equalsIgnoreCase(host))
		{
			return new OrderHistoryRoute();
		} else if ("paymentoptions".equalsIgnoreCase(host))
		{
			return new PaymentOptionsRoute();
		} else if ("shippingoptions".equalsIgnoreCase(host))
		{
			return new ShippingOptionsDeepLink();
		} else if ("wishlist".equalsIgnoreCase(host))
		{
			return new WishlistDeepLink();
		} else if ("notifications".equalsIgnoreCase(host))
		{
			return new NotificationsRoute();
		} else if ("licenses".equalsIgnoreCase(host))
		{
			return new LicensesRoute();
		} else if ("newproductsearch".equalsIgnoreCase(host))
		{
			return new NewProductSearchRoute();
		} else if ("category".equalsIgnoreCase(host))
		{
			return new CategoryDeepLink(uri);
		} else if ("cart".equalsIgnoreCase(host))
		{
			return new CartDeepLink();
		} else if ("instagram".equalsIgnoreCase(host))
		{
			return new InstagramRoute();
		} else if ("loyalty".equalsIgnoreCase(host))
		{
			return new LoyaltyRoute(uri);
		} else if ("adsloyalty".equalsIgnoreCase(host))
		{
			return new AdsLoyaltyDeepLink();
		} else if ("mycloset".equalsIgnoreCase(host))
		{
			return new MyClosetRoute();
		} else if ("scanbarcode".equalsIgnoreCase(host))
		{
			return new ScanBarcodeDeepLink();
		} else if ("inappratings".equalsIgnoreCase(host))
		{
			return new InAppRatingsDeepLink();
		} else if ("regionpicker".equalsIgnoreCase(host))
		{
			return new RegionPickerDeepLink();
        } else if ("belnetra".equalsIgnoreCase(host))
        {
            return new BelneTraRoute(uri);
        } else if ("feedfm".equalsIgnoreCase(host))
        {
            return new FeedFmRoute(uri);
        } else if ("inline".equalsIgnoreCase(host)){
		    return new InlineRoute(uri);
        } else if ("expand".equalsIgnoreCase(host)) {
            return new ExpandRoute(uri);
        } else if ("messagecenter".equalsIgnoreCase(host)) {
            return new MessageCenterRoute();
		} else if ("chat".equalsIgnoreCase(host)) {
			// The chat host passes its id query parameter as the conversation id, which is null
			// when the parameter is absent.
			return new MessageCenterRoute(uri.getQueryParameter("id"));
        } else if ("quiz".equalsIgnoreCase(host)) {
			return new QuizDeepLink(uri);
		} else if ("startquiz".equalsIgnoreCase(host) && config != null) {
			return new QuizDeepLink(config.getQuizStartLayoutId());
		} else if ("styleprofile".equalsIgnoreCase(host) && config != null) {
			return new QuizDeepLink(config.getStyleProfileLayoutId());
		} else if ("home".equalsIgnoreCase(host)) {
            return new HomeRoute();
        } else if ("back".equalsIgnoreCase(host)) {
            return new BackDeepLink();
        }else if ("bundles".equalsIgnoreCase(host))
		{
			return new BundlesRoute(uri);
        } else if ("messageinbox".equalsIgnoreCase(host))
		{
			return new MessageInboxRoute();
		}
		else if("three60video".equalsIgnoreCase(host)) {
			return new Three60DeepLink(uri);
		} else if("setmystore".equalsIgnoreCase(host)) {
			return new SetMyStoreDeepLink(uri);
		} else if("unlinkLoyalty".equalsIgnoreCase(host)) {
			return new UnlinkLoyaltyDeepLink();
		} else if("forgotpassword".equalsIgnoreCase(host)) {
			return new ForgotPasswordRoute();
		}
		// Any host not listed above, including a missing one, opens the main screen.
		return new MainRoute();
	}

	public abstract Intent createIntent(Context context);

	protected abstract String getRouteName();

	public Uri buildUri()
	{
		return Uri.parse("com.calvafen://" + getRouteName());
	}

	/**
	 * By default no activity counts as already showing the route; subclasses override this to
	 * compare.
	 */
	public boolean matchesActivity(Activity activity)
	{
		return false;
	}

	public int getIconRes()
	{
		return R.drawable.ic_gear_white;
	}

	/**
	 * Never returns null, so callers can call equalsIgnoreCase on the result directly.
	 */
	protected static final String hostOf(Uri uri)
	{
		return Strings.nullToEmpty(uri.getHost());
	}

	protected static final String fragmentOf(Uri uri)
	{
		String fragment = uri.getFragment();
		// A link with no fragment is treated as "view".
		return fragment == null ? "view" : fragment;
	}

	protected static final String pathOf(Uri uri)
	{
		// Drops the first character of a path longer than one character, so "/42" becomes "42" and
		// "/12/34" becomes "12/34". A path of "/" or "" comes back unchanged, and a null path
		// gives null.
		return uri.getPath() != null && uri.getPath().length() > 1 ? uri.getPath().substring(1) : (uri.getPath() != null ? uri.getPath() : null);
	}
}
