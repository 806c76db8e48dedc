/*
 * Plain mutable holder of six public profile strings, none validated here.
 */
package com.dalsalio.TrustDefender.internal;

public final class ProfileData
{
	public String deviceName;
	public String versionName;
	public String sessionName;
	public String platformName;
	public String locationName;
	public String accountName;
}
