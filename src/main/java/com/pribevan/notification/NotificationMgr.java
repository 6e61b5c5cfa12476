/*
 * Schedules local notifications for a Unity Android app by setting wake-up alarms that broadcast
 * to AlarmReceiverManager, with the texts and a style tag carried as intent extras, and cancels
 * them again. A lazily created single instance holds the sound, vibrate, lights and summary
 * switches, and notificationSetting turns the sound and vibrate switches into a defaults bitmask.
 * Each schedule call records its request code in shared preferences through KeepScheduled, so
 * cancelAllNotifications can later cancel every recorded alarm through CancelAlarm and then clear
 * the record. All platform access goes through UnityPlayer.currentActivity, so these methods need
 * a live activity.
 */
package com.pribevan.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class NotificationMgr{

	// 通知開關
	private boolean enableLights = true;
	private boolean enableSound = true;
	private boolean enableVibrate = true;
	private boolean enableSummary = true;
	static final String GROUP_KEY_EMAILS = "group_key_emails";

	// singleton pattern 相關
	private static NotificationMgr _instance = null;
    /**
     * Used by the lifecycle logs only; the scheduling and cancelling logs write under
     * "DTB_SERVICE" instead.
     */
    protected static String TAG = "DTB";

	/**
	 * The switch fields live on this one object, so setters and notificationSetting must be
	 * reached through it for a change to take effect.
	 */
	public static NotificationMgr instance() {
		if (_instance == null) {
			_instance = new NotificationMgr();
		}

		return _instance;
	}

	public static void onStart() {
		Log.i(TAG, "NotificationMgr-onStart");
	}
	
	/**
	 * Keeps only the latest intent, replacing any earlier one.
	 */
	public static void onNewIntent(Intent intent) {
        Log.i(TAG, "got new intent: " + intent);
        instance()._lastIntent = intent;
		
	}
	
	private Intent _lastIntent;
	
	
	/**
	 * The id of the app's drawable of that name, or -1 when there is none.
	 */
	public int GetResByName(String name){
		Activity act = UnityPlayer.currentActivity;
		// getIdentifier answers 0 for an unknown name, which is turned into -1 here; for example a
		// name with no drawable yields -1 rather than 0.
		int id = act.getResources().getIdentifier(name, "drawable", act.getPackageName());
		return id == 0 ? -1 : id;
	}
	
	// 燈號開關
	public void SetLightsEnable(boolean value) {
		enableLights = value;
	}

	// 聲音開關
	public void SetSoundEnable(boolean value) {
		enableSound = value;
	};

	// 震動開關
	public void SetVibrateEnable(boolean value) {
		enableVibrate = value;
	};
	
	public void SetSummaryEnable(boolean value) {
		enableSummary = value;
	};

	// 燈號開關
	public boolean GetLightsEnable() {
		return enableLights;
	}

	// 聲音開關
	public boolean GetSoundEnable() {
		return enableSound;
	};

	// 震動開關
	public boolean GetVibrateEnable() {
		return enableVibrate;
	};

	public boolean GetSummaryEnable() {
		return enableSummary;
	};

	/**
	 * Worked case: with sound on and vibrate off the mask is DEFAULT_LIGHTS | DEFAULT_SOUND, that
	 * is 4 | 1 = 5; with both on it is 7. The clearing branches change nothing, as only the lights
	 * bit is set when they run.
	 */
	public int notificationSetting() {
		// 燈號一律開啟，不受 enableLights 影響
		int Mask = Notification.DEFAULT_LIGHTS;

		if (enableSound)
			Mask |= Notification.DEFAULT_SOUND;
		else
			Mask &= ~Notification.DEFAULT_SOUND;

		if (enableVibrate)
			Mask |= Notification.DEFAULT_VIBRATE;
		else
			Mask &= ~Notification.DEFAULT_VIBRATE;

		return Mask;
	}
	
	/**
	 * Sent as the "NotificationType" extra by the styled schedule calls; the plain
	 * scheduleNotification puts no such extra.
	 */
	public enum enumNotificationType
    {
        Default,
        WithProgress,
        InboxStyle,
        BigPictureStyle,
        BigTextStyle,
        CustomView,
    }

	public static int NotificationNumber = 0;

	/**
	 * The delay is in seconds from now on the wall clock, e.g. time 3600 sets an alarm one hour
	 * ahead; a zero or negative delay gives a time already past, which AlarmManager fires right
	 * away. The request code is returned unchanged as the handle for cancelNotification.
	 */
	public int scheduleNotification(int time, String title, String subtitle, String ticker, String data, int requestCode){
		//通知棒
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		//set a intent to my AlarmReceiver, and pass the name value                  
		Intent intent = new Intent(act,AlarmReceiverManager.class);
		intent.putExtra("title",title);
		intent.putExtra("subtitle",subtitle);
		intent.putExtra("tickerText",ticker);
		intent.putExtra("extraData",data);
		intent.putExtra("requestCode",requestCode);
		// With FLAG_UPDATE_CURRENT an existing PendingIntent for the same request code is reused
		// with these new extras, and set then replaces its alarm, so scheduling twice under one
		// code leaves only the later alarm and texts.
		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		/* set的第一個參數是指定type, ELAPSED_REALTIME:基於系統開機開始計算的時間，裝置睡眠時不會叫醒裝置
		* RTC_WAKEUP：當裝置睡眠時用這個type會叫醒裝置
		*/
		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
		// Recorded after the alarm is set so cancelAllNotifications can find it even after the
		// process restarts.
		KeepScheduled(act, requestCode);
		Log.i("DTB_SERVICE", "startAlarm("+requestCode+") with "+title+", "+subtitle+" ,  alarm time : "+time);
		return requestCode;
	}

	/**
	 * Same steps as scheduleNotification, with the CustomView tag added so the receiver can tell
	 * the styles apart.
	 */
	public int scheduleNotificationWithCustomView(int time, String title, String subtitle, String ticker, String data, int requestCode){
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(act,AlarmReceiverManager.class);
		intent.putExtra("title",title);
		intent.putExtra("subtitle",subtitle);
		intent.putExtra("tickerText",ticker);
		intent.putExtra("extraData",data);
		intent.putExtra("requestCode",requestCode);
		intent.putExtra("NotificationType",enumNotificationType.CustomView);
   		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
   		KeepScheduled(act, requestCode);
		Log.i("DTB_SERVICE", "startAlarm("+requestCode+") with "+title+", "+subtitle+" ,  alarm time : "+time);
		return requestCode;
   	}

	/**
	 * Same steps as scheduleNotification, tagged BigPictureStyle.
	 */
	public int scheduleNotificationWithBigPicture(int time, String title, String subtitle, String ticker, String data, int requestCode){
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(act,AlarmReceiverManager.class);
		intent.putExtra("title",title);
		intent.putExtra("subtitle",subtitle);
		intent.putExtra("tickerText",ticker);
		intent.putExtra("extraData",data);
		intent.putExtra("requestCode",requestCode);
		intent.putExtra("NotificationType",enumNotificationType.BigPictureStyle);
   		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
   		KeepScheduled(act, requestCode);
		Log.i("DTB_SERVICE", "startAlarm ,  alarm time : "+time);
		return requestCode;
   	}
   	
	/**
	 * Carries bigTitle and bigContent in place of the ticker and extra data, tagged BigTextStyle.
	 */
	public int scheduleNotificationWithBigText(int time, String title, String subtitle, String bigTitle, String bigContent, int requestCode){
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(act,AlarmReceiverManager.class);
		intent.putExtra("title",title);
		intent.putExtra("subtitle",subtitle);
		intent.putExtra("bigTitle",bigTitle);
		intent.putExtra("bigContent",bigContent);
		intent.putExtra("requestCode",requestCode);
		intent.putExtra("NotificationType",enumNotificationType.BigTextStyle);
   		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
   		KeepScheduled(act, requestCode);
		Log.i("DTB_SERVICE", "startAlarm ,  alarm time : "+time);
		return requestCode;
   	}

	/**
	 * Takes the same extras as the big-text call; only the InboxStyle tag differs.
	 */
	public int scheduleNotificationWithInBox(int time, String title, String subtitle, String bigTitle, String bigContent, int requestCode){
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(act,AlarmReceiverManager.class);
		intent.putExtra("title",title);
		intent.putExtra("subtitle",subtitle);
		intent.putExtra("bigTitle",bigTitle);
		intent.putExtra("bigContent",bigContent);
		intent.putExtra("requestCode",requestCode);
		intent.putExtra("NotificationType",enumNotificationType.InboxStyle);
   		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
   		KeepScheduled(act, requestCode);
		Log.i("DTB_SERVICE", "startAlarm ,  alarm time : "+time);
		return requestCode;
   	}
	
	/* 取消排程_*/
	public void cancelNotification(int notifyID){
		NotificationManager mNotificationManager =(NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted with this ID and the alarm still pending under it.
		mNotificationManager.cancel(notifyID);
		// The code stays in the stored set, so a later cancelAllNotifications cancels it again,
		// which does nothing once no alarm is pending under it.
		CancelAlarm(notifyID);
		Log.d("DTB_SERVICE", "cancelNotification("+notifyID+")!");
	}
 	/* 取消所欲排程_*/
	public void cancelAllNotifications(){
		NotificationManager mNotificationManager =(NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the posted notifications; the pending alarms are cancelled one by one below, as
		// a single call here does not reach them.
		mNotificationManager.cancelAll();
		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(SCHEDULED, Context.MODE_PRIVATE);
		// Each stored string was written by String.valueOf, so parseInt turns it back into the
		// same request code.
		for (String requestCode : prefs.getStringSet(SCHEDULED, new HashSet<String>()))
			CancelAlarm(Integer.parseInt(requestCode));
		// Cleared only after every alarm is cancelled; commit writes synchronously, so the next
		// schedule call starts from an empty set.
		prefs.edit().remove(SCHEDULED).commit();
		Log.d("DTB_SERVICE", "cancelAllNotifications!");
	}

	// The request codes of the alarms scheduled here, kept so that a later run can cancel them all.
	private static final String SCHEDULED = "NotificationMgr.scheduled";

	/**
	 * Adds one request code to the persisted set; a code scheduled twice is kept once, since the
	 * set drops duplicates.
	 */
	private void KeepScheduled(Context context, int requestCode){
		SharedPreferences prefs = context.getSharedPreferences(SCHEDULED, Context.MODE_PRIVATE);
		// Copied because the set that getStringSet returns must not be changed in place, and
		// writing the same instance back may not be saved.
		Set<String> codes = new HashSet<>(prefs.getStringSet(SCHEDULED, new HashSet<String>()));
		codes.add(String.valueOf(requestCode));
		prefs.edit().putStringSet(SCHEDULED, codes).commit();
	}

	// The same PendingIntent as the schedule calls make: the extras take no part in matching it.
	private void CancelAlarm(int requestCode){
		Activity act = UnityPlayer.currentActivity;
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		// getBroadcast with FLAG_UPDATE_CURRENT creates a PendingIntent when none matches;
		// cancelling that one finds no alarm and has no effect.
		alarm.cancel(PendingIntent.getBroadcast(act, requestCode, new Intent(act, AlarmReceiverManager.class), PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
