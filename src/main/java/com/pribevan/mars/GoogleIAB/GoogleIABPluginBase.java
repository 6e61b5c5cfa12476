package com.pribevan.mars.GoogleIAB;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;

/**
 * Google billing's link to the game: its messages go out on platform "2".
 */
public class GoogleIABPluginBase
{
	protected void SendMessage(String msgId, String[] args)
	{
		MarsMain.Instance().SendMessage("2", msgId, args);
	}

	protected Activity GetActivity()
	{
		return MarsMain.Instance().GetActivity();
	}
}
