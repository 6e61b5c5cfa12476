/*
 * A broadcast receiver for scheduled alarms that turns the intent extras into a system
 * notification. onReceive wraps the work so that any exception is logged, not thrown.
 * ProcessReceiveNotification picks the notification ID, builds a pending intent for the app's
 * launch activity and reads the app icon. SendNotification then reads the title, subtitle, ticker,
 * extra data and style type from the extras, and posts the notification with defaults taken from
 * NotificationMgr.
 */
package com.pribevan.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReceiverManager extends BroadcastReceiver {

    private final String TAG= "DTB";
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d(TAG,"Alarm Recieved!");
		// Any failure below, such as a missing extras bundle or launch intent, ends in this catch
		// and is logged, so no notification is shown.
		try
		{
			ProcessReceiveNotification(context, intent);
		}
		catch (Exception E) 
		{
			Log.i(TAG+"-AlarmMgr", "Exception creating and sending notification: " + E);
		}
	}
	
	
	void ProcessReceiveNotification(Context context, Intent intent)
	{
		Log.d(TAG,"ProcessReceiveNotification");
		Bundle bundleIntentExtras = intent.getExtras();
		// The ID stays -1 when there is no "requestCode" key. A negative stored value is replaced
		// by a random number: Math.random()*10000 lies in [0, 10000), and adding 1 and casting
		// gives 1 to 10000.
		int notifyID = -1;
		
		if(bundleIntentExtras.containsKey("requestCode"))
		{
			notifyID = bundleIntentExtras.getInt("requestCode", -1);
			if(notifyID <0)
			{
				double doubleID = Math.random() * 10000;
				notifyID = (int) (doubleID + 1);
			}
			
		}
		
		// The launch activity's class name is looked up so that tapping the notification opens the
		// app the way its launcher entry does.
		String launchClassName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();			
		ComponentName comp = new ComponentName(context.getPackageName(),	launchClassName);
		Intent mNotificationIntent = new Intent().setComponent(comp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			        
		// notifyID is also the request code, so alarms with different IDs get separate pending
		// intents.
		PendingIntent mContentIntent = PendingIntent.getActivity(context, notifyID,	mNotificationIntent, 0);	
		
		PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            Log.i("DTB_SERVICE", "NameNotFoundException :" + e.getMessage());
            return;
        }
        
		// Only the app icon is used from the ApplicationInfo.
		SendNotification(ai.icon, notifyID, context, bundleIntentExtras, mContentIntent);        
	}
	
	void SendNotification(int appIcon, int notifyID, Context context, Bundle bundleIntentExtras, PendingIntent scheduledIntent) 
    {
        Log.i("DTB_SERVICE", "notify("+notifyID+")");
        
        NotificationManager NM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                
        String title = "default title";
    	String subtitle = "default text";
    	String tickerText = "default ticker";
    	String extraData = "";        
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();                
        
    	if(bundleIntentExtras.containsKey("title"))
    	{
    		title = (String) bundleIntentExtras.get("title");
    	}
    	    
    	if(bundleIntentExtras.containsKey("subtitle"))
    	{
    		subtitle = (String) bundleIntentExtras.get("subtitle");
    		// A subtitle longer than 15 characters, such as one of 16, gets a big-text style so
    		// the whole text can be shown under the title.
    		if(subtitle.length() >15){
    		
    			bigTextStyle.setBigContentTitle(title);
    			// Overrides ContentText
            	bigTextStyle.bigText(subtitle);
            	builder.setStyle(bigTextStyle); 
    		}
    	}
    	
    	// The type that NotificationMgr puts in the alarm picks the style.
    	Object type = bundleIntentExtras.get("NotificationType");
    	// A matching type sets a new style that replaces any style set above, because the builder
    	// keeps only the last setStyle.
    	if(type == NotificationMgr.enumNotificationType.BigTextStyle)
    	{
    		builder.setStyle(new NotificationCompat.BigTextStyle()
    				.setBigContentTitle(bundleIntentExtras.getString("bigTitle"))
    				.bigText(bundleIntentExtras.getString("bigContent")));
    	}
    	else if(type == NotificationMgr.enumNotificationType.InboxStyle)
    	{
    		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
    				.setBigContentTitle(bundleIntentExtras.getString("bigTitle"));
    		// Each "\n"-separated part becomes one inbox line; for example, "a\nb" gives two
    		// lines.
    		for(String line : bundleIntentExtras.getString("bigContent").split("\n"))
    			inboxStyle.addLine(line);
    		builder.setStyle(inboxStyle);
    	}

    	if(bundleIntentExtras.containsKey("tickerText"))
    	{
    		tickerText = (String) bundleIntentExtras.get("tickerText");
    	}
    	
    	if(bundleIntentExtras.containsKey("extraData"))
    	{
    		extraData = (String) bundleIntentExtras.get("extraData");
    	}
    	    	              
    	// setAutoCancel removes the notification when it is tapped.
    	builder.setSmallIcon(appIcon)
    			.setContentTitle(title)
    			.setContentText(subtitle)
    			.setContentInfo(extraData)
    			.setTicker(tickerText)
    			.setContentIntent(scheduledIntent)
    			.setAutoCancel(true);  	        
    	        
    	NM.notify(notifyID, GetAfterBuildNotification(builder));

        Log.i("Unity", "end notify("+notifyID+") with "+title+", "+subtitle);        
    }	
	
	private Notification GetAfterBuildNotification(NotificationCompat.Builder builder)
	{
		Notification notification = builder.build();
		// The defaults are overwritten after the build, so the value from NotificationMgr replaces
		// any defaults the builder set.
		notification.defaults =  NotificationMgr.instance().notificationSetting();
		return notification;
	}
	
}
