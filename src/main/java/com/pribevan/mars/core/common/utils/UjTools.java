package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class UjTools
{
	/**
	 * The app's string resource of that name, or null when there is none.
	 */
	public static String GetStringResource(String name)
	{
		Activity act = MarsMain.Instance().GetActivity();
		int id = act.getResources().getIdentifier(name, "string", act.getPackageName());
		if(id == 0)
			return null;
		return act.getString(id);
	}

	/**
	 * The app's integer resource of that name, or -1 when there is none.
	 */
	public static int GetIntResource(String name)
	{
		Activity act = MarsMain.Instance().GetActivity();
		int id = act.getResources().getIdentifier(name, "integer", act.getPackageName());
		if(id == 0)
			return -1;
		return act.getResources().getInteger(id);
	}

	/**
	 * Shows a short toast over the game, from any thread.
	 */
	public static void SafeToast(final String msg)
	{
		final Activity act = MarsMain.Instance().GetActivity();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The game's language, as Unity's SystemLanguage number (10 is English), or -1 before the game
	 * sets one.
	 */
	public static int GetSDKLanguage()
	{
		return Integer.parseInt(Prefs.Instance().GetValue("SDKLanguage", "-1"));
	}

	/**
	 * Keeps the game's language and applies it to the activity's resources: English (10),
	 * simplified (40) or traditional Chinese (41); another language leaves the device's own.
	 */
	public static void SetSDKLanguage(int language)
	{
		Prefs.Instance().SetValue("SDKLanguage", Integer.toString(language));
		Locale locale;
		if(language == 10)
			locale = Locale.ENGLISH;
		else if(language == 40)
			locale = Locale.SIMPLIFIED_CHINESE;
		else if(language == 41)
			locale = Locale.TRADITIONAL_CHINESE;
		else
			return;
		Activity act = MarsMain.Instance().GetActivity();
		Configuration config = new Configuration(act.getResources().getConfiguration());
		config.setLocale(locale);
		act.getResources().updateConfiguration(config, act.getResources().getDisplayMetrics());
	}

	/**
	 * Saves what the game's activity shows as a PNG picture at path, or in the app's pictures
	 * folder when path is empty; notify tells the player where. Views that were just shown are
	 * drawn once they have been laid out.
	 */
	public static void Screenshot(final String path, final boolean notify)
	{
		Activity act = MarsMain.Instance().GetActivity();
		final View screen = act.getWindow().getDecorView().getRootView();
		if(screen.isLayoutRequested())
		{
			screen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					screen.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					Screenshot(path, notify);
				}
			});
			return;
		}
		Bitmap picture = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = path.equals("") ? new File(act.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Screenshot_" + System.currentTimeMillis() + ".png") : new File(path);
		try
		{
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (IOException e)
		{
			UjLog.LogErr("Screenshot", e);
			return;
		}
		if(notify)
			SafeToast(file.getAbsolutePath());
	}
}
