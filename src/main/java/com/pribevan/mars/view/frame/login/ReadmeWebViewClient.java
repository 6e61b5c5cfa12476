package com.pribevan.mars.view.frame.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the rules' web pages in the frame, and hands other links (mail, telephone, store) to the
 * apps that open them.
 */
public class ReadmeWebViewClient extends WebViewClient
{
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if(url.startsWith("http:") || url.startsWith("https:"))
			return false;
		try
		{
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
		return true;
	}
}
