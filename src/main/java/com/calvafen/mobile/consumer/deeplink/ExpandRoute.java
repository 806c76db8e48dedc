/*
 * Route for the expand host that ignores its URI; createIntent and getRouteName both return null.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ExpandRoute extends DeepLinkRoute
{
    public ExpandRoute(Uri uri)
    {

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
