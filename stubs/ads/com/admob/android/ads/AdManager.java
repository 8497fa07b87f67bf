/*
 * Stand-in for the ad SDK's settings class, which cannot be had here. It serves no ads and only
 * keeps the test device list it is given.
 */
package com.admob.android.ads;

public class AdManager
{
	private static String[] testDevices = new String[0];

	public static void setTestDevices(String[] devices)
	{
		testDevices = devices;
	}
}
