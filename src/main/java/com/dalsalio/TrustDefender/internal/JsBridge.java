package com.dalsalio.TrustDefender.internal;

/**
 * Receives the string a profiling page passes up through a JavaScript alert.
 */
class JsBridge
{
	/**
	 * volatile, so a value set on one thread is seen on another.
	 */
	private volatile String value;

	void getString(String value)
	{
		this.value = value;
	}
}
