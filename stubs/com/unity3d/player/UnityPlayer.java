package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer, which the game engine provides at run time. It holds the
 * game's activity and logs each message sent to the game's scripts, so that a run shows what the
 * game receives.
 */
public class UnityPlayer
{
	public static final String TAG = "UnityPlayer";

	public static Activity currentActivity = null;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i(TAG, gameObject + "." + method + " " + message);
	}
}
