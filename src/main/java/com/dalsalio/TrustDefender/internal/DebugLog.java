/*
 * Builds log tags as "TD_" plus a class's simple name and writes messages to the Android log at
 * debug level.
 */
package com.dalsalio.TrustDefender.internal;

import android.util.Log;

/**
 * The SDK's own debug log.
 */
final class DebugLog
{
	static String getTag(Class<?> cls)
	{
		return "TD_" + cls.getSimpleName();
	}

	static void log(String tag, String message)
	{
		Log.d(tag, message);
	}
}
