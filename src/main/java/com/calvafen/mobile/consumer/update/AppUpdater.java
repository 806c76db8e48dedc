/*
 * Throttles and runs an app update check against the "AppUpdate" endpoint. The request carries the
 * merchant id, the app version and platform, and each configured layout's last cached update date.
 * Layouts returned by the server are saved through LayoutManager, then the version and update type
 * are handed to an UpdateCheckListener. A separately throttled dialog suggests updating through
 * the store listing, and startForcedUpdate replaces the current screen with ForcedUpdateActivity.
 * The throttle fields are static, so they are shared by all callers in the process.
 */
package com.calvafen.mobile.consumer.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.android.volley.Response;
import com.google.common.collect.Lists;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.LayoutManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileLayout;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.misc.ForcedUpdateActivity;
import com.calvafen.mobile.consumer.util.JsonHelper;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {
    private static final AppLogger log = new AppLogger(AppUpdater.class);
    /**
     * Minimum gap between update checks, compared against System.nanoTime.
     */
    private static final long UPDATE_CHECK_INTERVAL_NANOS = TimeUnit.MINUTES.toNanos(10L);
    /**
     * Minimum gap between suggestion dialogs, compared against SystemClock.uptimeMillis, which
     * does not advance while the device is in deep sleep.
     */
    private static final long SUGGESTION_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(10L);
    private static long lastUpdateCheckNanos = 0L;
    // The first update check runs regardless of the interval
    private static boolean firstUpdateCheck = true;
    private static long lastSuggestionMillis = 0L;
    // The first suggestion is shown regardless of the interval
    private static boolean firstSuggestion = true;

    public static void startForcedUpdate(Activity activity)
    {
        Intent intent = new Intent(activity, ForcedUpdateActivity.class);
        intent.setFlags(0x4000000);
        activity.startActivity(intent);
        // Finishing the caller removes it from the back stack, leaving ForcedUpdateActivity in its
        // place.
        activity.finish();
    }

    public static void suggestUpdate(final Activity activity)
    {
        log.debug("Attempting to suggest app update");
        long nowMillis = SystemClock.uptimeMillis();
        // Example: after a suggestion at uptime 1,000,000 ms, a call at 1,300,000 ms gives 300,000
        // < 600,000 and is skipped. A call at 1,600,000 ms passes.
        if (nowMillis - lastSuggestionMillis < SUGGESTION_INTERVAL_MILLIS && !firstSuggestion)
        {
            log.debug("Last suggestion was too recent, skipping update");
            return;
        } else
        {
            firstSuggestion = false;
            // The time is recorded before the dialog appears, so the ten minutes count from
            // showing it, whatever the user answers. The negative button has no listener, so it
            // only dismisses.
            lastSuggestionMillis = nowMillis;
            (new AlertDialog.Builder(activity)).setMessage(R.string.ui_misc_forced_update_suggest_update_dlg).setPositiveButton(R.string.ui_misc_forced_update_suggest_update_dlg_pos, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialoginterface, int which)
                {
                    try {
                        activity.startActivity(createMarketIntent());
                    } catch (ActivityNotFoundException e) {
                        // No app on the device handles the market link.
                    }
                }
            }).setNegativeButton(R.string.ui_misc_forced_update_suggest_update_dlg_neg, null).show();
            return;
        }
    }

    public static void cancelRequest(String tag)
    {
        if (tag != null)
        {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Returns the tag "AppUpdate" when a request was queued, for use with cancelRequest. Returns
     * null when throttled or when the body could not be built; in those cases the listener is not
     * called.
     */
    public static String checkForUpdates(final UpdateCheckListener listener)
    {
        log.debug("Attempting to check for updates");
        long nowNanos = System.nanoTime();
        // Without firstUpdateCheck, comparing nanoTime against 0 could skip the first check.
        if (nowNanos - lastUpdateCheckNanos < UPDATE_CHECK_INTERVAL_NANOS && !firstUpdateCheck)
        {
            log.debug("Last update check was too recent, skipping update");
            return null;
        }
        // Both fields are updated before the request is sent, so a failed or cancelled request
        // still blocks another check for ten minutes.
        firstUpdateCheck = false;
        lastUpdateCheckNanos = nowNanos;
        final LayoutManager layoutManager = LayoutManager.getInstance();
        JSONObject jsonbody = new JSONObject();
        try
        {
            jsonbody.put("MerchantID", CalvaFenApplication.getInstance().merchantId);
            jsonbody.put("AppInfo", createAppInfo());
            jsonbody.put("Layouts", createLayoutsJson(layoutManager));
            log.debug(jsonbody.toString(2));
        }
        catch (JSONException jsonexception)
        {
            log.logFailure(jsonexception);
            return null;
        }
        ApiClient.postJson("AppUpdate", jsonbody, "checkupdates", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject)
            {
                List<JSONObject> layouts = new ArrayList<>();
                try
                {
                    // Layouts are saved before AppInfo is read, so they are stored even if AppInfo
                    // is missing. If "Layouts" is missing, the list stays empty and the listener
                    // can still be called with it.
                    layouts = JsonHelper.toJsonObjects(jsonobject.getJSONArray("Layouts"));
                    for (JSONObject layout : layouts) {
                    	layoutManager.saveLayout(layout);
                    }
                }
                catch (JSONException jsonexception)
                {
                    log.logJsonError(jsonobject, jsonexception);
                }
                
                try
                {
                    JSONObject appInfo = jsonobject.getJSONObject("AppInfo");
                	// With no UpdateType, the listener receives null version and null type. If
                	// UpdateType is present but Version is missing, getString throws and the
                	// listener is not called.
                	if (appInfo.has("UpdateType"))
                	{
	                    UpdateType updateType = UpdateType.fromString(appInfo.getString("UpdateType"));
	                    String versionString = appInfo.getString("Version");
	                    listener.onUpdatesChecked(versionString, updateType, layouts);
                	}
                	else
                	{
                		listener.onUpdatesChecked(null,  null, layouts);
                	}
                }
                catch (JSONException jsonexception)
                {
                    log.logJsonError(jsonobject, jsonexception);
                }
            }
            
        });
        return "AppUpdate";
    }

    private static JSONObject createAppInfo()
        throws JSONException
    {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("Version", CalvaFenApplication.getInstance().getAppVersionName());
        jsonobject.put("Platform", "ANDROID");
        return jsonobject;
    }

    /**
     * Builds one entry per non-empty layout id in the mobile config rows. Each entry pairs the id
     * with the cached copy's LastUpdateDate, or 0 when nothing is cached. Duplicate ids produce
     * duplicate entries.
     */
    private static JSONArray createLayoutsJson(LayoutManager layoutManager)
    {
        List<MobileLayout> layoutsUsed = MobileConfigManager.getInstance().getConfig().getLayoutRows();
        List<String> layoutIds = Lists.newArrayListWithCapacity(layoutsUsed.size());
        for (MobileLayout layoutUse : layoutsUsed) {
        	if (layoutUse.getLayoutId() != null && !layoutUse.getLayoutId().isEmpty())
        	{
        		layoutIds.add(layoutUse.getLayoutId());
        	}
        }
        
        JSONArray jsonarray = new JSONArray();
        for (String layoutId : layoutIds) {
        	try {
        		JSONObject jsonobject = new JSONObject();
                jsonobject.put("LayoutID", layoutId);
                JSONObject layoutJson = layoutManager.getLayout(layoutId);

                long lastUpdateDate = 0L;
                if (layoutJson != null)
                {
                    // getLong throws if the cached layout has no LastUpdateDate. That entry is
                    // then logged and left out, and the loop goes on with the remaining ids.
                    lastUpdateDate = layoutJson.getLong("LastUpdateDate");
                }
                
                jsonobject.put("LastUpdateDate", lastUpdateDate);
                jsonarray.put(jsonobject);
            }
            catch (JSONException jsonexception)
            {
                log.errorWithException((new StringBuilder()).append("Problem with layout JSON for layout ID: ").append(layoutId).toString(), jsonexception);
            }
		}
        
        return jsonarray;
    }

    public static Intent createMarketIntent()
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse((new StringBuilder()).append("market://details?id=").append(CalvaFenApplication.getInstance().getPackageName()).toString()));
        return intent;
    }
}
