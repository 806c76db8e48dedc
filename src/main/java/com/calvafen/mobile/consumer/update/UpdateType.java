/*
 * Update kinds, parsed by exact, case-sensitive constant name. valueOf throws
 * IllegalArgumentException for any other string.
 */
package com.calvafen.mobile.consumer.update;

public enum UpdateType
{
	FORCED, MAJOR, MINOR;

	public static UpdateType fromString(String updateTypeString)
	{
		return valueOf(updateTypeString);
	}
}
