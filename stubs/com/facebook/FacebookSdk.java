package com.facebook;

/**
 * Stand-in for the Facebook SDK's settings: the app that signs in and shares.
 */
public class FacebookSdk
{
	private static String _applicationId = "";
	private static String _applicationName = "";

	public static void setApplicationId(String applicationId)
	{
		_applicationId = applicationId;
	}

	public static String getApplicationId()
	{
		return _applicationId;
	}

	public static void setApplicationName(String applicationName)
	{
		_applicationName = applicationName;
	}

	public static String getApplicationName()
	{
		return _applicationName;
	}
}
