package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's sign-in. With a Facebook account on the device it gives that
 * account a token for the app set in FacebookSdk; with none the user cancels.
 */
public class LoginManager
{
	private static final LoginManager _instance = new LoginManager();

	public static LoginManager getInstance()
	{
		return _instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions, FacebookCallback<AccessToken> callback)
	{
		logIn(callback);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions, FacebookCallback<AccessToken> callback)
	{
		logIn(callback);
	}

	private void logIn(FacebookCallback<AccessToken> callback)
	{
		AccessToken account = AccessToken.getCurrentAccessToken();
		if(account == null)
		{
			callback.onCancel();
			return;
		}
		AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), account.getUserId());
		AccessToken.setCurrentAccessToken(token);
		callback.onSuccess(token);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}
}
