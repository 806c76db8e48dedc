/*
 * Opens the message inbox, on a configured main-screen tab when there is one and otherwise through
 * MessageInboxActivity.createIntent.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.ui.messageInbox.MessageInboxActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;

public class MessageInboxRoute extends DeepLinkRoute
{
	@Override
	public Intent createIntent(Context context)
	{
		Intent intent;
		int tabIndex = MainActivity.tabIndexForDestination(this);
		if (tabIndex != -1) {
			intent = new Intent(context, MainActivity.class);
			intent.putExtra("TabNumber", tabIndex);
		} else {
			intent = MessageInboxActivity.createIntent(context);
		}
		return intent;
	}

	@Override
	protected String getRouteName()
	{
		return "messageinbox";
	}

	/**
	 * A MainActivity matches only when its current tab's deep link parses to a MessageInboxRoute.
	 * With no tab or no link it falls to the class check, which it never passes. Any other
	 * activity matches when its class is exactly MessageInboxActivity.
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
					return fromUri(Uri.parse(optional.get())) instanceof MessageInboxRoute;
			}
		}
		return activity.getClass() == MessageInboxActivity.class;
	}

}
