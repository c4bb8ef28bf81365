/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zentelio.soulgauge_google;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.zentelio.soulgauge_google.permission.C2D_MESSAGE";
	}
}
