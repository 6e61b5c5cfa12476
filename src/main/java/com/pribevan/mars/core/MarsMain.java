package com.pribevan.mars.core;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

/**
 * The SDK's link to the game: the game's activity, and the one channel that hands messages to the
 * game's "MarsMain" object.
 */
public class MarsMain
{
	private static MarsMain _instance = null;

	public static MarsMain Instance()
	{
		if(_instance == null)
			_instance = new MarsMain();
		return _instance;
	}

	public Activity GetActivity()
	{
		return UnityPlayer.currentActivity;
	}

	/**
	 * The game receives one JSON array: [platformId, msgId, args...].
	 */
	public void SendMessage(String platformId, String msgId, String[] args)
	{
		JSONArray message = new JSONArray();
		message.put(platformId);
		message.put(msgId);
		if(args != null)
		{
			for(String arg : args)
				message.put(arg);
		}
		UnityPlayer.UnitySendMessage("MarsMain", "OnMessage", message.toString());
	}
}
