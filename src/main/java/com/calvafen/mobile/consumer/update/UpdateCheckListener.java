/*
 * Callback for a successful checkForUpdates. Version and type are both null when the server
 * reports no update.
 */
package com.calvafen.mobile.consumer.update;

import java.util.List;

import org.json.JSONObject;

public interface UpdateCheckListener
{
	void onUpdatesChecked(String versionString, UpdateType updateType, List<JSONObject> layouts);
}
