/*
 * Looks up and calls platform classes, constructors and methods by reflection, turning any
 * Throwable into a null result, which is logged for all but method lookup. findMethod and invoke
 * accept a null from an earlier step and return null, so a failed lookup passes straight through.
 */
package com.dalsalio.TrustDefender.internal;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Reaches platform classes that may be missing on a device; every helper gives null instead of
 * throwing.
 */
class ReflectionHelper
{
	/**
	 * Gives "TD_ReflectionHelper".
	 */
	private static final String logTag = DebugLog.getTag(ReflectionHelper.class);

	enum KnownClass
	{
		STAT_FS("android.os.StatFs");

		final String className;

		KnownClass(String className)
		{
			this.className = className;
		}
	}

	@Nullable
	static Class<?> findClass(KnownClass known)
	{
		try
		{
			return Class.forName(known.className);
		}
		catch (Throwable err)
		{
			DebugLog.log(logTag, err.toString());
			return null;
		}
	}

	@Nullable
	static Method findMethod(@Nullable Class<?> cls, String name, Class<?>... parameterTypes)
	{
		if (cls == null)
			return null;
		try
		{
			// getMethod finds only public methods, inherited ones included; a miss here is not
			// logged.
			return cls.getMethod(name, parameterTypes);
		}
		catch (Throwable err)
		{
			return null;
		}
	}

	@Nullable
	static Object newInstance(Class<?> cls, Class<?>[] parameterTypes, Object[] args)
	{
		try
		{
			return cls.getConstructor(parameterTypes).newInstance(args);
		}
		catch (Throwable err)
		{
			DebugLog.log(logTag, err.toString());
			return null;
		}
	}

	@Nullable
	static Object invoke(@Nullable Object target, Method method, Object... args)
	{
		// A null target returns null before any call, so static methods cannot be run through this
		// helper.
		if (target == null)
			return null;
		try
		{
			return method.invoke(target, args);
		}
		catch (Throwable err)
		{
			DebugLog.log(logTag, err.toString());
			return null;
		}
	}
}
