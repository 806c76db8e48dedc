/*
 * Opens the message center for an optional conversation id. It chooses between refreshing an
 * already open message center, a main-screen tab, and a new message center screen.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.v2.messageCenter.MessageCenterActivity;

public class MessageCenterRoute extends DeepLinkRoute
{
	private final String convoId;
	private final boolean directOpen;

	/**
	 * Only this constructor can set directOpen true; the routes that fromUri builds leave it
	 * false.
	 */
	public MessageCenterRoute(String convoId, boolean directOpen)
	{
		this.directOpen = directOpen;
		this.convoId = convoId;
	}

	public MessageCenterRoute(String convoId)
	{
		this(convoId, false);
	}

	public MessageCenterRoute()
	{
		this(null);
	}

	@Override
	public Intent createIntent(Context context)
	{
		Intent intent;

		// Only a direct open with a conversation id, while the application holds a message center
		// activity, gets the refresh intent with true.
		if (CalvaFenApplication.getInstance().getMessageCenterActivity() != null && (convoId != null && directOpen))
		{
			intent = MessageCenterActivity.createRefreshIntent(context, convoId, true);
		}
		else
		{
			int tabIndex = MainActivity.tabIndexForDestination(this);
			// A direct open skips the tab, so a direct open with no message center activity gets
			// the refresh intent with false. A chat link with id=7 and a configured tab opens that
			// tab with ConvoId 7.
			if (tabIndex != -1 && !directOpen)
			{
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("TabNumber", tabIndex);
				intent.putExtra("ConvoId", convoId);
			}
			else
			{
				intent = MessageCenterActivity.createRefreshIntent(context, convoId, false);
			}
		}
		return intent;
	}

	@Override
	protected String getRouteName()
	{
		return "messagecenter";
	}

	@Override
	public boolean matchesActivity(Activity activity)
	{
		if (activity instanceof MainActivity)
		{
			MobileLayout layout = ((MainActivity) activity).getCurrentTab();
			if (layout != null)
			{
				Optional<String> optional = layout.getDeepLink();
				if (optional.isPresent())
				{
					// Any message center link on the current tab matches, whatever its
					// conversation id; other activities never match.
					return fromUri(Uri.parse(optional.get())) instanceof MessageCenterRoute;
				}
			}
		}
		return false;
	}
}
