package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.pribevan.mars.core.common.utils.WaitProgress;

/**
 * Runs one purchase: it starts the store's buy screen and hands its result to the plugin, then
 * closes, with the wait dialog. A purchase that the store refuses at once closes it at once.
 */
public class GoogleIABProxyActivity extends Activity
{
	private boolean _buyScreenStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		GoogleIABPlugin.Instance().launchPurchaseFlow(this, intent.getStringExtra("sku"), intent.getStringExtra("token"));
		if(!_buyScreenStarted)
			Close();
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
			throws IntentSender.SendIntentException
	{
		super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		_buyScreenStarted = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GoogleIABPlugin.Instance().handleActivityResult(requestCode, resultCode, data);
		Close();
	}

	private void Close()
	{
		WaitProgress.Instance().HideProgress();
		finish();
	}
}
