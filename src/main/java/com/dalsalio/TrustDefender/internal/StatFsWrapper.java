/*
 * Wraps a StatFs object that is built by reflection for one path, and reads its block count and
 * block size. Each reader tries the long-returning method first, then falls back to the
 * int-returning one. If the class, the method or the result is missing, the reader returns 0.
 * Callers therefore cannot tell a real zero from a failed lookup.
 */
package com.dalsalio.TrustDefender.internal;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

class StatFsWrapper
	extends ReflectionHelper
{
	private static final String   logTag = DebugLog.getTag(StatFsWrapper.class);
	private static final Class<?> statFsClass = findClass(ReflectionHelper.KnownClass.STAT_FS);
	private static final Method   getBlockSizeMethod = findMethod(statFsClass, "getBlockSize");
	private static final Method   getBlockSizeLongMethod = findMethod(statFsClass, "getBlockSizeLong");
	final static Method   getAvailableBlocksMethod = findMethod(statFsClass, "getAvailableBlocks");
	final static Method   getAvailableBlocksLongMethod = findMethod(statFsClass, "getAvailableBlocksLong");
	private static final Method   getBlockCountMethod = findMethod(statFsClass, "getBlockCount");
	private static final Method   getBlockCountLongMethod = findMethod(statFsClass, "getBlockCountLong");
	@Nullable
	final Object	statFs;

	public StatFsWrapper(String path)
	{
		// When the class is not found, statFs stays null, yet both readers still pass it to
		// invoke.
		if (statFsClass == null)
			statFs = null;
		else
			statFs = ReflectionHelper.newInstance(statFsClass, new Class<?>[] {String.class}, new Object[] {path});
	}

	public final long blockCount()
	{
		Long ret;
		Integer iret;
		// A null Long result falls through to the int method rather than returning, so both
		// variants are tried before giving 0.
		if (getBlockCountLongMethod != null && (ret = (Long) invoke(statFs, getBlockCountLongMethod)) != null)
			return ret;
		if (getBlockCountMethod != null && (iret = (Integer) invoke(statFs, getBlockCountMethod)) != null)
			return iret;
		return 0;
	}

	public final long blockSize()
	{
		Long ret;
		Integer iret;
		if (getBlockSizeLongMethod != null && (ret = (Long) invoke(statFs, getBlockSizeLongMethod)) != null)
			return ret;
		if (getBlockSizeMethod != null && (iret = (Integer) invoke(statFs, getBlockSizeMethod)) != null)
			return iret;
		return 0;
	}
}
