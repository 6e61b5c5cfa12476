/*
 * Handles GCM pushes. A regular message shows a notification through GcmNotificationMgr, and
 * tapping it opens the Unity player activity. Send-error and deleted types are only logged. The
 * activity class and app icon are resolved first, and the receiver returns early when either one
 * is missing. The result code is set to OK only when both lookups succeed.
 */
package com.pribevan.notification;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {       
		
	/**
	 * Every push uses this same ID, so a new notification replaces the previous one.
	 */
	public static final int NOTIFICATION_ID = 0;	

    @Override
    public void onReceive(Context context, Intent intent) {    	
    
    	Class activityClass = null;
		try {
			// The activity is loaded by name. If it is absent, the receiver returns without a
			// notification and without setting a result code.
			activityClass = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return ;
		}
    	
    	PackageManager pm = context.getPackageManager();        
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            e.printStackTrace();            
            return;
        }        
        
    	Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);        
        
        // 收到訊息
        if (!extras.isEmpty()) 
        {
        	if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(this.getClass()+" GCM ERROR", extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(this.getClass()+" GCM DELETE", extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	Log.i(this.getClass()+" GCM MESSAGE", extras.toString());                                 
            
        	   // The intent uses the main action and launcher category, like a launch from the
        	   // home screen.
        	   Intent i = new Intent(context, activityClass);
        	   i.setAction(Intent.ACTION_MAIN);
        	   i.addCategory(Intent.CATEGORY_LAUNCHER);
        	   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	   
        	String title = (String) extras.get("title");
        	String subtitle = (String) extras.get("subtitle");
        	String tickerText = (String) extras.get("tickerText");
        	String extraData = (String) extras.get("extraData");
        	// Request code 0 and flags 0 are used for every message.
        	PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, i, 0);    
        	GcmNotificationMgr.sendLocalNotification(context, NOTIFICATION_ID, ai.icon, title, subtitle, tickerText, extraData, true, mContentIntent);
            }
        }
        
        setResultCode(Activity.RESULT_OK);
    } 
    
}
