/*
 * Reads and writes string values in the private preferences file MarsPrefs. The file is opened
 * through the game's activity on each call, so that activity must exist first.
 */
package com.pribevan.mars.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.mars.core.MarsMain;

/**
 * The SDK's values kept in the app's SharedPreferences.
 */
public class Prefs
{
	private static final String PREFS_NAME = "MarsPrefs";

	private static Prefs _instance = null;

	public static Prefs Instance()
	{
		if(_instance == null)
			_instance = new Prefs();
		return _instance;
	}

	private SharedPreferences GetPreferences()
	{
		return MarsMain.Instance().GetActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String GetValue(String key, String defaultValue)
	{
		return GetPreferences().getString(key, defaultValue);
	}

	public void SetValue(String key, String value)
	{
		// commit writes synchronously, so the value is stored by the time SetValue returns.
		GetPreferences().edit().putString(key, value).commit();
	}
}
