/*
 * Route for the inline host that keeps only the link's path, taken via pathOf, in a public field;
 * createIntent and getRouteName both return null.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class InlineRoute extends DeepLinkRoute
{
	public String path;
	public InlineRoute(Uri uri) {
		this.path = pathOf(uri);
	}

	@Override
	public Intent createIntent(Context context)
	{
		return null;
	}

	@Override
	protected String getRouteName()
	{
		return null;
	}
}
