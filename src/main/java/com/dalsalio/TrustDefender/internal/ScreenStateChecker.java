package com.dalsalio.TrustDefender.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.PowerManager;

class ScreenStateChecker
{
	private static final String logTag = DebugLog.getTag(ScreenStateChecker.class);

	@TargetApi(20)
	static boolean isScreenInteractive(Context ctx)
	{
		// Defaults to interactive, so old platforms and failed lookups count as screen on.
		boolean interactive = true;

		// isInteractive() only exists on API level 20 and above. Always return true otherwise.
		if (Platform.PowerSupport.isAvailable() && Platform.BuildInfo.Version.sdkInt >= Platform.BuildInfo.VersionCodes.kitkatWatch)
		{
			try
			{
				Object svc;
				// The service may be null or an unexpected type; both keep the default.
				if ((svc = ctx.getSystemService(Context.POWER_SERVICE)) != null && svc instanceof PowerManager)
				{
					interactive = ((PowerManager) svc).isInteractive();
				}
			}
			catch (SecurityException suppress)
			{
				// Not permitted; treat the screen as interactive.
			}
			catch (Exception err)
			{
				DebugLog.log(logTag, err.toString());
			}
		}
		return interactive;
	}
}
