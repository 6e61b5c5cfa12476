package com.facebook.share;

import android.util.Log;

import com.facebook.FacebookCallback;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog: the request goes to the recipients that it
 * is given, who are the result. Each request is logged (log tag "Facebook").
 */
public class GameRequestDialog
{
	public void show(String title, String message, String data, List<String> recipients, FacebookCallback<List<String>> callback)
	{
		Log.i("Facebook", "game request " + title + ": " + message + " (" + data + ") to " + recipients);
		callback.onSuccess(recipients);
	}
}
