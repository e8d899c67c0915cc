/*
 * Exposes the permission name used for this app's JPush messages.
 */
package com.norrevex.mantouandroid;

public final class Manifest
{
	public static final class permission 
	{
	
		public static final String JPUSH_MESSAGE = "com.norrevex.mantouandroid.permission.JPUSH_MESSAGE";
	}
}
