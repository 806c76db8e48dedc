/*
 * Route for the mycloset host that always opens the closet screen directly; matchesActivity keeps
 * the default of false.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.product.MyClosetActivity;

public class MyClosetRoute extends DeepLinkRoute
{
	@Override
	public Intent createIntent(Context context)
	{
		return new Intent(context, MyClosetActivity.class);
	}

	@Override
	protected String getRouteName()
	{
		return "mycloset";
	}
}
