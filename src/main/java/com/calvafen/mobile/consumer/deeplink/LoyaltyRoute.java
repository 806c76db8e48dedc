/*
 * Opens the loyalty screen, on a configured main-screen tab when there is one. Otherwise it starts
 * its own activity, carrying the entity id taken from the link's path.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.ui.misc.LoyaltyActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;

public class LoyaltyRoute extends DeepLinkRoute {

	public String entityId;

	public LoyaltyRoute(Uri uri) {
		// If pathOf gives null, that null is later passed as the entityId extra.
		this.entityId = pathOf(uri);
	}
	@Override
	public Intent createIntent(Context context) {
		Intent intent;
		int tabIndex = MainActivity.tabIndexForDestination(this);
		if (tabIndex != -1) {
			intent = new Intent(context, MainActivity.class);
			// The tab branch does not pass entityId.
			intent.putExtra("TabNumber", tabIndex);
		} else {
			intent = new Intent(context, LoyaltyActivity.class);
			intent.putExtra("entityId", this.entityId);
		}
		return intent;
	}

	@Override
	protected String getRouteName()
	{
		return "loyalty";
	}

	/**
	 * A MainActivity matches only through its current tab's deep link. Any other activity matches
	 * only when its class is exactly LoyaltyActivity.
	 */
	@Override
	public boolean matchesActivity(Activity activity) {
		if (activity instanceof MainActivity)
		{
			MobileLayout layout = ((MainActivity) activity).getCurrentTab();
			if (layout != null)
			{
				Optional<String> optional = layout.getDeepLink();
				if (optional.isPresent())
					return fromUri(Uri.parse(optional.get())) instanceof LoyaltyRoute;
			}
		}
		return activity.getClass() == LoyaltyActivity.class;
	}
}
