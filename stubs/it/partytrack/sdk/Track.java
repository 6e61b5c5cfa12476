package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the PartyTrack tracking SDK: it logs what it is given (log tag "PartyTrack").
 */
public class Track
{
	public static final String TAG = "PartyTrack";

	public static void start(Context context, int appId, String appKey)
	{
		Log.i(TAG, "start " + context.getPackageName() + " app " + appId);
	}

	public static void payment(String itemName, float price, String currency, int count)
	{
		Log.i(TAG, "payment " + itemName + " " + price + " " + currency + " x" + count);
	}

	public static void event(int eventId)
	{
		Log.i(TAG, "event " + eventId);
	}
}
