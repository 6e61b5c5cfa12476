package com.pribevan.mars.core.common.utils;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;

public class UjTools
{
	/**
	 * The app's string resource of that name, or null when there is none.
	 */
	public static String GetStringResource(String name)
	{
		Activity act = MarsMain.Instance().GetActivity();
		int id = act.getResources().getIdentifier(name, "string", act.getPackageName());
		if(id == 0)
			return null;
		return act.getString(id);
	}

	/**
	 * The app's integer resource of that name, or -1 when there is none.
	 */
	public static int GetIntResource(String name)
	{
		Activity act = MarsMain.Instance().GetActivity();
		int id = act.getResources().getIdentifier(name, "integer", act.getPackageName());
		if(id == 0)
			return -1;
		return act.getResources().getInteger(id);
	}
}
