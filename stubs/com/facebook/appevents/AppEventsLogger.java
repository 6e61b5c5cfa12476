package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app event logger: it logs what it is given (log tag
 * "AppEvents").
 */
public class AppEventsLogger
{
	public static final String TAG = "AppEvents";

	/**
	 * The context is ignored here, whereas the SDK uses it to report the app's activation to
	 * Facebook.
	 */
	public static void activateApp(Context context, String applicationId)
	{
		Log.i(TAG, "activate " + applicationId);
	}

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters)
	{
		Log.i(TAG, eventName + " " + Describe(parameters));
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters)
	{
		Log.i(TAG, eventName + " " + valueToSum + " " + Describe(parameters));
	}

	private static String Describe(Bundle parameters)
	{
		if(parameters == null)
			return "{}";
		StringBuilder text = new StringBuilder("{");
		for(String key : new java.util.TreeSet<>(parameters.keySet()))
		{
			Object value = parameters.get(key);
			text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(value)
					.append(value instanceof Integer ? "(int)" : "");
		}
		return text.append('}').toString();
	}
}
