/*
 * A lazily created singleton that stores an AccessToken's token, application id and user id as
 * JSON text under a key in the private "FacebookPrefs" preferences, and rebuilds a token from that
 * text.
 */
package com.pribevan.mars.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook access tokens kept by name in the app's SharedPreferences.
 */
public class FacebookPrefs
{
	private static FacebookPrefs _instance = null;

	public static FacebookPrefs Instance()
	{
		if(_instance == null)
			_instance = new FacebookPrefs();
		return _instance;
	}

	private SharedPreferences GetPreferences()
	{
		return MarsMain.Instance().GetActivity().getSharedPreferences("FacebookPrefs", Context.MODE_PRIVATE);
	}

	public void SetToken(String key, AccessToken token)
	{
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("token", token.getToken());
			obj.put("applicationId", token.getApplicationId());
			obj.put("userId", token.getUserId());
			// commit writes synchronously, so the value is on disk before SetToken returns.
			GetPreferences().edit().putString(key, obj.toString()).commit();
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	/**
	 * The token kept under key, or null when there is none (def stands for an empty value).
	 */
	public AccessToken GetToken(String key, String def)
	{
		String stored = GetPreferences().getString(key, def);
		// When nothing is kept, a null or empty def gives null; any other def is parsed as JSON.
		if(stored == null || stored.equals(""))
			return null;
		try
		{
			JSONObject obj = new JSONObject(stored);
			return new AccessToken(obj.getString("token"), obj.getString("applicationId"), obj.getString("userId"));
		}
		catch (JSONException e)
		{
			// Stored text without the three expected fields also gives null, after a log entry.
			UjLog.LogErr(getClass().getSimpleName(), e);
			return null;
		}
	}
}
