/*
 * A lazily created singleton that owns one non-cancelable ProgressDialog. Show and hide both run
 * through runOnUiThread, so _dialog is only touched on the UI thread, and a hide posted after a
 * show runs after it.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pribevan.mars.core.MarsMain;

/**
 * The one wait dialog over the game. It stays until HideProgress, which NetMgr calls after each
 * reply or error.
 */
public class WaitProgress
{
	private static WaitProgress _instance = null;

	public static WaitProgress Instance()
	{
		if(_instance == null)
			_instance = new WaitProgress();
		return _instance;
	}

	private ProgressDialog _dialog = null;
	private String _message = "";

	public void SetProgressMessage(String message)
	{
		_message = message;
	}

	public void ShowProgress()
	{
		final Activity act = MarsMain.Instance().GetActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_dialog == null)
				{
					_dialog = new ProgressDialog(act);
					_dialog.setCancelable(false);
				}
				// The message is read when the runnable runs, so a SetProgressMessage made before
				// that point still shows.
				_dialog.setMessage(_message);
				_dialog.show();
			}
		});
	}

	public void HideProgress()
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_dialog != null)
				{
					_dialog.dismiss();
					// Clearing the field makes the next ShowProgress build a fresh dialog on
					// whatever activity is current then.
					_dialog = null;
				}
			}
		});
	}
}
