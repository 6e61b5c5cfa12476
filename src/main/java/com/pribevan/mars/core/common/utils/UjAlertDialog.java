/*
 * Shows a modal alert over the game's activity and reports the button that was pressed to an
 * Event. The dialog is built on the UI thread, so Create may be called from any thread, and the
 * Event's methods run on the UI thread.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pribevan.mars.core.MarsMain;

/**
 * A question over the game: confirm and cancel, or confirm only.
 */
public class UjAlertDialog
{
	public interface Event
	{
		void OnConfirm();

		void OnCancel();
	}

	public enum Type
	{
		ConfirmCancel,
		ConfirmOnly
	}

	private static UjAlertDialog _instance = null;

	public static UjAlertDialog Instance()
	{
		if(_instance == null)
			_instance = new UjAlertDialog();
		return _instance;
	}

	public void Create(String msg, Event event)
	{
		// Both buttons by default.
		Create(msg, event, Type.ConfirmCancel);
	}

	public void Create(final String msg, final Event event, final Type type)
	{
		final Activity act = MarsMain.Instance().GetActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so back or an outside tap does not close it; a button press is
				// the only way out, and each press runs exactly one of the Event's methods.
				AlertDialog.Builder builder = new AlertDialog.Builder(act)
						.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								event.OnConfirm();
							}
						});
				// ConfirmOnly adds no cancel button, so OnCancel is never called for it.
				if(type == Type.ConfirmCancel)
				{
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							event.OnCancel();
						}
					});
				}
				builder.show();
			}
		});
	}
}
