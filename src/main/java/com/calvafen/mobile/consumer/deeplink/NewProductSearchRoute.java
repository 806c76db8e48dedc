/*
 * Route for the newproductsearch host that opens the instant product search screen with no extras.
 * It shows a search icon in place of the default gear.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;

public class NewProductSearchRoute extends DeepLinkRoute
{
	@Override
	public Intent createIntent(Context context)
	{
		return new Intent(context, ProductInstantSearchActivity.class);
	}

	@Override
	protected String getRouteName()
	{
		return "newproductsearch";
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.ic_search_white;
	}
}
