/*
 * Fallback route that fromUri returns for hosts it does not recognise. It opens the main screen
 * and matches only an activity whose class is exactly MainActivity, not a subclass.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.misc.MainActivity;

public class MainRoute extends DeepLinkRoute
{
	@Override
	public Intent createIntent(Context context)
	{
		return new Intent(context, MainActivity.class);
	}

	@Override
	protected String getRouteName()
	{
		return "main";
	}

	@Override
	public boolean matchesActivity(Activity activity)
	{
		return activity.getClass() == MainActivity.class;
	}
}
