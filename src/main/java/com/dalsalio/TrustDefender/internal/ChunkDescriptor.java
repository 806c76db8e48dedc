/*
 * Holds a named, typed entry with a stored position, a kind flag and a set of short index keys,
 * and renders it as text in two ways. appendTo writes a compact form: "r" or "i", then the name,
 * then the zero-padded hex index of each nameEntries element found among indexKeys. toString lists
 * name, type and position, plus whatever names the NameTable lookup returns for the keys.
 */
package com.dalsalio.TrustDefender.internal;

import java.util.Arrays;

import javax.annotation.Nullable;

class ChunkDescriptor
{
	final String name;
	final int kind;	// positive for raw, otherwise indexed
	private final short[] indexKeys;
	final String type;
	private final long position;

	final void appendTo(StringBuilder sb, @Nullable short[] nameEntries)
	{
		sb.append(this.kind > 0 ? "r" : "i").append(":");
		if (this.name != null)
		{
			sb.append(this.name);
		}
		if (nameEntries != null)
		{
			sb.append(":");
			if (this.indexKeys != null)
			{
				int padSz = hexDigitCount(nameEntries.length);
				for (int i = 0; i < nameEntries.length; ++i)
				{
					short vKey = nameEntries[i];
					// Arrays.binarySearch only works if indexKeys is sorted ascending; on unsorted
					// keys some matches may be missed.
					int ij = Arrays.binarySearch(this.indexKeys, vKey);
					if (ij >= 0)
					{
						String idx = Integer.toHexString(i);
						sb.append("00000000".substring(0, padSz - idx.length())).append(idx);
					}
				}
			}
		}
	}

	static int hexDigitCount(int count)
	{
		// Rounds the bit length of count up to whole hex digits, e.g. count 16 has 5 bits, so (5 +
		// 3) / 4 = 2 digits; count 0 gives 0.
		return (32 - Integer.numberOfLeadingZeros(count) + 4 - 1) / 4;
	}

	public ChunkDescriptor(String name, String type, short[] indexKeys, long position, int kind)
	{
		this.name = name;
		this.kind = kind;
		this.indexKeys = indexKeys;
		this.type = type;
		this.position = position;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.name).append(":n;").append(this.type).append(":s;").append(this.position).append(":p");
		String[] names = NameTable.getInstance().lookup(this.indexKeys);
		if (names != null)
		{
			for (String idx: names)
			{
				sb.append(";").append(idx);
			}
		}
		return sb.toString();
	}
}
