package com.pribevan.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class NotificationMgr{

	// 通知開關
	private boolean enableLights = true;
	private boolean enableSound = true;
	private boolean enableVibrate = true;
	private boolean enableSummary = true;
	static final String GROUP_KEY_EMAILS = "group_key_emails";

	// singleton pattern 相關
	private static NotificationMgr _instance = null;
    protected static String TAG = "DTB";

	/**
	 * The instance is created on the first call and reused after that.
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
	
	public static void onNewIntent(Intent intent) {
        Log.i(TAG, "got new intent: " + intent);
        // Only the latest intent is kept, and each call replaces the one before.
        instance()._lastIntent = intent;
		
	}
	
	private Intent _lastIntent;
	
	
	/**
	 * This always returns -1, whatever the name.
	 */
	public int GetResByName(String name){
		return -1;
	}
	
	// 燈號開關
	public void SetLightsEnable(boolean value) {
		enableLights = value;
	}

	// 聲音開關
	public void SetSoundEnable(boolean vaule) {
		enableSound = vaule;
	};

	// 震動開關
	public void SetVibrateEnable(boolean value) {
		enableVibrate = value;
	};
	
	public void SetSummaryEnable(boolean vaule) {
		enableSummary = vaule;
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
	 * The mask always holds DEFAULT_LIGHTS, so enableLights has no effect here. With sound on and
	 * vibrate off, the result is DEFAULT_LIGHTS | DEFAULT_SOUND.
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

	public int scheduleNotification(int time, String title, String context, String ticker, String data, int requestCode){
		//通知棒
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		// The time is in seconds from now, e.g. 3600 fires one hour later. A zero or negative
		// value gives a time already past, so the alarm fires right away.
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		//set a intent to my AlarmReceiver, and pass the name value                  
		Intent intent = new Intent(act,AlarmReceiverManager.class);
		intent.putExtra("title",title);
		intent.putExtra("subtitle",context);
		intent.putExtra("tickerText",ticker);
		intent.putExtra("extraData",data);
		intent.putExtra("requestCode",requestCode);
		// The request code is the alarm's identity. Scheduling again with the same code replaces
		// the earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new extras. Use a different code
		// to keep several alarms pending.
		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		/* set的第一個參數是指定type, ELAPSED_REALTIME:基於系統開機開始計算的時間，裝置睡眠時不會叫醒裝置
		* RTC_WAKEUP：當裝置睡眠時用這個type會叫醒裝置
		*/
		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
		Log.i("DTB_SERVICE", "startAlarm("+requestCode+") with "+title+", "+context+" ,  alarm time : "+time);
		// The request code comes back unchanged so the caller can use it later as a handle.
		return requestCode;
	}

	public int scheduleNotificationWithCustomView(int time, String title, String context, String ticker, String data, int requestCode){
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent ii = new Intent(act,AlarmReceiverManager.class);
		ii.putExtra("title",title);
		ii.putExtra("subtitle",context);
		ii.putExtra("tickerText",ticker);
		ii.putExtra("extraData",data);
		ii.putExtra("requestCode",requestCode);
		// The receiver reads this extra to pick the style. The enum goes in as a Serializable. The
		// plain scheduleNotification sets no type at all.
		ii.putExtra("NotificationType",enumNotificationType.CustomView);
   		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, ii, PendingIntent.FLAG_UPDATE_CURRENT);
   		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
		Log.i("DTB_SERVICE", "startAlarm("+requestCode+") with "+title+", "+context+" ,  alarm time : "+time);
		return requestCode;
   	}

	public int scheduleNotificationWithBigPicture(int time, String title, String context, String ticker, String data, int requestCode){
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent ii = new Intent(act,AlarmReceiverManager.class);
		ii.putExtra("title",title);
		ii.putExtra("subtitle",context);
		ii.putExtra("tickerText",ticker);
		ii.putExtra("extraData",data);
		ii.putExtra("requestCode",requestCode);
		ii.putExtra("NotificationType",enumNotificationType.BigPictureStyle);
   		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, ii, PendingIntent.FLAG_UPDATE_CURRENT);
   		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
		Log.i("DTB_SERVICE", "startAlarm ,  alarm time : "+time);
		return requestCode;
   	}
   	
	/**
	 * This variant and the inbox one send bigTitle and bigContent in place of tickerText and
	 * extraData.
	 */
	public int scheduleNotificationWithBigText(int time, String title, String context, String bigTitle, String bigContent, int requestCode){
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent ii = new Intent(act,AlarmReceiverManager.class);
		ii.putExtra("title",title);
		ii.putExtra("subtitle",context);
		ii.putExtra("bigTitle",bigTitle);
		ii.putExtra("bigContent",bigContent);
		ii.putExtra("requestCode",requestCode);
		ii.putExtra("NotificationType",enumNotificationType.BigTextStyle);
   		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, ii, PendingIntent.FLAG_UPDATE_CURRENT);
   		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
		Log.i("DTB_SERVICE", "startAlarm ,  alarm time : "+time);
		return requestCode;
   	}

	public int scheduleNotificationWithInBox(int time, String title, String context, String bigTitle, String bigContent, int requestCode){
		Activity act = UnityPlayer.currentActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, time);
		long triggerTime = calendar.getTimeInMillis();
		AlarmManager alarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent ii = new Intent(act,AlarmReceiverManager.class);
		ii.putExtra("title",title);
		ii.putExtra("subtitle",context);
		ii.putExtra("bigTitle",bigTitle);
		ii.putExtra("bigContent",bigContent);
		ii.putExtra("requestCode",requestCode);
		ii.putExtra("NotificationType",enumNotificationType.InboxStyle);
   		PendingIntent pi = PendingIntent.getBroadcast(act, requestCode, ii, PendingIntent.FLAG_UPDATE_CURRENT);
   		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
		Log.i("DTB_SERVICE", "startAlarm ,  alarm time : "+time);
		return requestCode;
   	}
	
	/* 取消排程_*/
	public void cancelNotification(int notifyID){
		NotificationManager mNotificationManager =(NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// This removes only a notification already posted with this ID. An alarm still pending in
		// AlarmManager stays scheduled and will post later.
		mNotificationManager.cancel(notifyID);
		Log.d("DTB_SERVICE", "cancelNotification("+notifyID+")!");
	}
 	/* 取消所欲排程_*/
	public void cancelAllNotifications(){
		NotificationManager mNotificationManager =(NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		Log.d("DTB_SERVICE", "cancelAllNotifications!");
	}
}
