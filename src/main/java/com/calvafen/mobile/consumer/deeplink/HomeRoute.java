/*
 * Route for the home host that builds no intent, returning null, and is named "home" for buildUri.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

public class HomeRoute extends DeepLinkRoute
{
	@Override
	public Intent createIntent(Context context)
	{
		return null;
	}

	@Override
	protected String getRouteName()
	{
		return "home";
	}
}
