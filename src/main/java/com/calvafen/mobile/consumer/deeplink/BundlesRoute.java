/*
 * Builds the intent for a bundles deep link from the comma-separated bundle ids in the last path
 * segment and the type query parameter. Depending on those, it opens the bundle search screen or
 * the single bundle screen.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.product.ProductBundleActivity;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;

public class BundlesRoute extends DeepLinkRoute
{
	private final String type;
	private final String defaultType = "DISPLAY";
	private final Uri uri;

	public BundlesRoute(Uri uri)
	{
		this.uri  = uri;
		// A missing type parameter leaves type null, and null never equals DISPLAY below.
		this.type = uri.getQueryParameter("type");
	}

	@Override
	public Intent createIntent(Context context)
	{
		if (!hostOf(uri).equalsIgnoreCase("bundles"))
		{
			throw new IllegalArgumentException("Resource type isn't search");
		}
		else
		{
			String bundleIdList = uri.getLastPathSegment();
			String[] bundleIds = new String[0];
			if (bundleIdList != null)
			{
				bundleIds = bundleIdList.split(",");
			}
			// For example, "12,34" gives two ids, so the search screen gets the whole list. "12"
			// with type=display also goes to the search screen, while "12" with any other type
			// opens the bundle screen for 12. No segment gives the search screen with a null list
			// and an empty type.
			return bundleIds.length == 0 ? ProductInstantSearchActivity.createProductBundleIntent(context, null, "") : (bundleIds.length == 1 ? (defaultType.equalsIgnoreCase(this.type) ? ProductInstantSearchActivity.createProductBundleIntent(context, bundleIdList, this.type) : ProductBundleActivity.createBundleIntent(context, bundleIds[0])) : ProductInstantSearchActivity.createProductBundleIntent(context, bundleIdList, this.type));
		}
	}

	@Override
	public Uri buildUri()
	{
		return uri;
	}

	@Override
	protected String getRouteName()
	{
		throw new UnsupportedOperationException("Unimplemented");
	}
}
