/*
 * Route for the notifications host that opens the notification preference screen directly, with no
 * tab lookup and no activity match.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.misc.NotificationPreferenceActivity;

public class NotificationsRoute extends DeepLinkRoute
{
	@Override
	public Intent createIntent(Context context)
	{
		return new Intent(context, NotificationPreferenceActivity.class);
	}

	@Override
	protected String getRouteName()
	{
		return "notifications";
	}
}
