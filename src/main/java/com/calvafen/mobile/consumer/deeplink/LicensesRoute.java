/*
 * Route for the licenses host that always opens the license screen directly and is named
 * "licenses" for buildUri.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.misc.LicenseActivity;

public class LicensesRoute extends DeepLinkRoute
{
	@Override
	public Intent createIntent(Context context)
	{
		return new Intent(context, LicenseActivity.class);
	}

	@Override
	protected String getRouteName()
	{
		return "licenses";
	}
}
