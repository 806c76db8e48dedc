/*
 * Opens a configured layout, either as a main-screen tab or in a single-layout screen, using a
 * layout link's path, fragment and query parameters. The second constructor also carries layout
 * JSON that is already loaded, and createIntent prefers that JSON over the layout id.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.SingleLayoutActivity;

import org.json.JSONObject;

public class LayoutRoute extends DeepLinkRoute
{
	private final String fragment;
	private final String layoutId;
	private final String title;
	private final String extra;
	private final String layoutGroupId;
	private boolean preview;

	private JSONObject json;

	public LayoutRoute(Uri uri)
	{
		// Only this constructor checks the host; the JSON constructor accepts any host.
		if (!hostOf(uri).equalsIgnoreCase("layout"))
			throw new IllegalArgumentException("Resource type isn't layout");
		this.fragment = fragmentOf(uri);
		this.layoutId = pathOf(uri);
		this.title = uri.getQueryParameter("title");

		// Preview is on only when p equals "a" in any case, for example p=A. A missing p or any
		// other value leaves it off.
		this.preview = (uri.getQueryParameter("p") == null) ? false : uri.getQueryParameter("p").equalsIgnoreCase("a");
		this.extra = uri.getQueryParameter("ae");
		this.layoutGroupId = uri.getQueryParameter("layoutGroupId");
	}

	public String getExtraParam()
	{
		return extra;
	}

	/**
	 * Preview is never set here, so it stays false for routes built this way.
	 */
	public LayoutRoute(Uri uri, JSONObject layout)
	{
		this.fragment = fragmentOf(uri);
		this.layoutId = pathOf(uri);
		this.title = uri.getQueryParameter("title");
		this.extra = uri.getQueryParameter("ae");
		this.layoutGroupId = uri.getQueryParameter("layoutGroupId");
		this.json = layout;
	}

	@Override
	public Intent createIntent(Context context)
	{
		Intent intent;
		int tabIndex = MainActivity.tabIndexForDestination(this);
		if (tabIndex != -1) {
			intent = new Intent(context, MainActivity.class);
			intent.putExtra("TabNumber", tabIndex);
		} else {
			// When json is set it takes priority, and title and preview are then not passed to the
			// screen.
			if (json != null)
			{
				intent = SingleLayoutActivity.createIntent(context, json, false, extra);
			}
			else
			{
				intent = SingleLayoutActivity.createIntent(context, layoutId, false, title, preview, extra);
			}
		}
		return intent;
	}

	@Override
	protected String getRouteName()
	{
		return "layout/" + layoutId + "#" + fragment;
	}

	@Override
	public boolean matchesActivity(Activity activity)
	{
		// A MainActivity matches only when its current tab id equals the layout id. Any
		// SingleLayoutActivity matches, whatever layout it shows.
		return activity instanceof MainActivity ? layoutId.equals(((MainActivity) activity).getCurrentTabId()) : activity.getClass() == SingleLayoutActivity.class;
	}

	public String getLayoutId()
	{
		return layoutId;
	}

	public String getLayoutGroupId()
	{
		return layoutGroupId;
	}
}
