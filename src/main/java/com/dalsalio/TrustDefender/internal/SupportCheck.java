/*
 * Single-method contract for reporting whether something is supported.
 */
package com.dalsalio.TrustDefender.internal;

interface SupportCheck
{
	boolean isSupported();
}
