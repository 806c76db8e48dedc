package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.ui.bchat.ChatActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;

/**
 * Route for the "belnetra" host. It opens the main screen on a tab when one is configured for this
 * destination, otherwise the chat screen.
 */
public class BelneTraRoute extends DeepLinkRoute
{
	private Uri uri;

	public BelneTraRoute(Uri uri)
	{
		this.uri = uri;
	}

	@Override
	public Intent createIntent(Context context)
	{
		Intent intent;
		// A value of -1 means no tab is configured for this route.
		int tabIndex = MainActivity.tabIndexForDestination(this);
		if (tabIndex != -1) {
			intent = new Intent(context, MainActivity.class);
			intent.putExtra("TabNumber", tabIndex);
		} else {
			// The chat screen gets the URI path without its leading slash.
			intent = ChatActivity.createIntent(context, pathOf(uri));
		}
		return intent;
	}

	@Override
	protected String getRouteName()
	{
		return "belnetra";
	}

	public String getPathSegment() {
		return pathOf(uri);
	}

	@Override
	public boolean matchesActivity(Activity activity)
	{
		// This is true only when the current tab's own deep link parses to a BelneTraRoute. Any
		// other activity never matches.
		if (activity instanceof MainActivity)
		{
			MobileLayout layout = ((MainActivity) activity).getCurrentTab();
			if (layout != null)
			{
				Optional<String> optional = layout.getDeepLink();
				if (optional.isPresent())
					return fromUri(Uri.parse(optional.get())) instanceof BelneTraRoute;
			}
		}
		return false;
	}
}
