package com.pribevan.mars.core.common;

import android.app.Activity;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;

/**
 * Asks for Android runtime permissions through a PermissionFragment. The game's requests are
 * answered to the game (platform "0": "1" granted, "2" never ask again, "0" denied); a request made
 * with a Listener is answered to it through SendMessageToPermissionManager.
 */
public class PermissionManager
{
	public interface Listener
	{
		void OnPermissionResult(int state, String[] permissions);
	}

	private static PermissionManager _instance = null;

	public static PermissionManager Instance()
	{
		if(_instance == null)
			_instance = new PermissionManager();
		return _instance;
	}

	private Listener _listener = null;

	public void RequestPermissions(String[] permissions)
	{
		RequestPermissions(permissions, null);
	}

	public void RequestPermissions(final String[] permissions, Listener listener)
	{
		_listener = listener;
		final Activity act = MarsMain.Instance().GetActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PermissionFragment fragment = new PermissionFragment();
				fragment.IsNative = _listener != null;
				Bundle arguments = new Bundle();
				arguments.putStringArray("permissions", permissions);
				fragment.setArguments(arguments);
				act.getFragmentManager().beginTransaction().add(fragment, "PermissionFragment").commit();
			}
		});
	}

	public void SendMessageToPermissionManager(int state, String[] permissions)
	{
		if(_listener != null)
			_listener.OnPermissionResult(state, permissions);
	}
}
