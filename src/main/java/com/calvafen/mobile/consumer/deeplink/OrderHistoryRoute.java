/*
 * Opens the order history screen directly and shows a history icon. An activity counts as already
 * showing this route only when its class is exactly OrderHistoryActivity.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.account.OrderHistoryActivity;

public class OrderHistoryRoute extends DeepLinkRoute
{
	@Override
	public Intent createIntent(Context context)
	{
		return new Intent(context, OrderHistoryActivity.class);
	}

	@Override
	protected String getRouteName()
	{
		return "orderhistory";
	}

	@Override
	public boolean matchesActivity(Activity activity)
	{
		return activity.getClass() == OrderHistoryActivity.class;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.ic_history_white;
	}
}
