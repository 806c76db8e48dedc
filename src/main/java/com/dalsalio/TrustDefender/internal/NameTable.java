package com.dalsalio.TrustDefender.internal;

import javax.annotation.Nullable;

/**
 * Would turn the SDK's encoded name tables into names. Those tables are kept hidden in the code
 * and are not decoded here, so no lookup ever yields names.
 */
final class NameTable
{
	private static final NameTable instance = new NameTable();

	static NameTable getInstance()
	{
		return instance;
	}

	@Nullable
	String[] lookup(@Nullable short[] keys)
	{
		// Always null, whatever the keys, so callers must handle null.
		return null;
	}
}
