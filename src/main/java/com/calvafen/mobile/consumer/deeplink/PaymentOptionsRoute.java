/*
 * Route for the paymentoptions host that gets its intent from ManageCardsActivity.newIntent and
 * shows a card icon in place of the default gear.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.account.ManageCardsActivity;

public class PaymentOptionsRoute extends DeepLinkRoute
{
	@Override
	public Intent createIntent(Context context)
	{
		return ManageCardsActivity.newIntent(context);
	}

	@Override
	protected String getRouteName()
	{
		return "paymentoptions";
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.ic_card_white;
	}
}
