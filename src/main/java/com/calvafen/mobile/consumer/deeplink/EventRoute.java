/*
 * Opens the event detail screen for the event id taken from a link's path, turning autosave on
 * when the fragment is "save".
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;

public class EventRoute extends DeepLinkRoute
{
	private final String fragment;
	private final String eventId;

	public EventRoute(Uri uri)
	{
		// Using hostOf keeps this from failing on a null host; any host other than event throws.
		if (!hostOf(uri).equalsIgnoreCase("event"))
			throw new IllegalArgumentException("Resource type isn't event");
		this.fragment = fragmentOf(uri);
		this.eventId = pathOf(uri);
		if (this.eventId == null)
			throw new IllegalArgumentException("No event ID");
	}

	@Override
	public Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, EventDetailActivity.class);
		intent.putExtra("EventID", eventId);
		intent.putExtra("Autosave", fragment.equalsIgnoreCase("save"));
		return intent;
	}

	@Override
	protected String getRouteName()
	{
		// A path of "/42" with no fragment gives "event/42#view".
		return "event/" + eventId + "#" + fragment;
	}
}
