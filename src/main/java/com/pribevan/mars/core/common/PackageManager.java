/*
 * Checks for other apps and opens their store pages by package name, through the game's activity.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.pribevan.mars.core.MarsMain;

/**
 * Other apps on the device: whether one is installed, and its store page.
 */
public class PackageManager
{
	public static boolean VerificateApp(String packageName)
	{
		try
		{
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which becomes false.
			MarsMain.Instance().GetActivity().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static void InstallAPP(String packageName)
	{
		Activity act = MarsMain.Instance().GetActivity();
		try
		{
			// Tries the store app's market link first. If no app handles it, the same page opens
			// as a web link.
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch (ActivityNotFoundException e)
		{
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
