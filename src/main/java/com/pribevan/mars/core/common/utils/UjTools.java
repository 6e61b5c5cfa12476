package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.widget.Toast;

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

	/**
	 * Shows a short toast over the game, from any thread.
	 */
	public static void SafeToast(final String msg)
	{
		final Activity act = MarsMain.Instance().GetActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
