package com.facebook.share;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's share dialog: the user posts what it is given; the result is
 * the new post's id. Each post is logged (log tag "Facebook").
 */
public class ShareDialog
{
	public void shareLink(String link, String imageUrl, FacebookCallback<String> callback)
	{
		callback.onSuccess(Post("link " + link + " image " + imageUrl));
	}

	public void sharePhoto(byte[] photo, FacebookCallback<String> callback)
	{
		callback.onSuccess(Post("photo of " + photo.length + " bytes"));
	}

	private String Post(String content)
	{
		String postId = UUID.randomUUID().toString();
		Log.i("Facebook", "post " + postId + " via " + FacebookSdk.getApplicationName() + ": " + content);
		return postId;
	}
}
