package com.dalsalio.TrustDefender.internal;

import android.os.Build;
import android.os.PowerManager;

/**
 * What the running platform offers.
 */
final class Platform
{
	static final class PowerSupport
	{
		/**
		 * True when the power service can tell whether the screen is interactive.
		 */
		static boolean isAvailable()
		{
			// False on platforms whose PowerManager lacks a public isInteractive method.
			return ReflectionHelper.findMethod(PowerManager.class, "isInteractive") != null;
		}
	}

	static final class BuildInfo
	{
		static final class Version
		{
			/**
			 * Read once, when the class loads.
			 */
			static final int sdkInt = Build.VERSION.SDK_INT;
		}

		static final class VersionCodes
		{
			/**
			 * A compile-time constant, inlined into callers, so it needs no lookup on the device.
			 */
			static final int kitkatWatch = Build.VERSION_CODES.KITKAT_WATCH;
		}
	}
}
