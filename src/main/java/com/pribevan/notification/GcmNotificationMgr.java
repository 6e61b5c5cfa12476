/*
 * A singleton bound to the Unity activity that manages GCM registration and posts local
 * notifications. RegisterGCM stores the sender ID and runs openGCM. openGCM checks Play services
 * and reads the stored registration ID, which is valid only for the app version it was saved with.
 * When the ID is empty, it registers and reports the result to the Unity object
 * "UJRemoteEventAndroidManager". The ID and version code are kept in private shared preferences.
 * sendLocalNotification is static and is used by the GCM receiver.
 */
package com.pribevan.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GcmNotificationMgr {
	
	/**
	 * Request code passed to the Play services error dialog.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * A static shared by all users. RegisterGCM sets it, and registerInBackground reads it.
	 */
	private static String senderID = "";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	/**
	 * Created lazily with UnityPlayer.currentActivity on the first instance() call; later calls
	 * keep that same activity.
	 */
	private static GcmNotificationMgr _instance = null;
    private Activity activity;    
    
    public enum PlayServicesState
    {
    	SUPPROT,			// 支援
		NEED_PLAY_SERVICE,	// 需要安裝google play service
		UNSUPPORT			// 不支援
    }
    
    public enum GCMState
    {
    	PLAY_SERVICES_NEED_PLAY_SERVICE,
    	PLAY_SERVICES_UNSUPPORT,
    	NEED_REGISTER,
    	AVAILABLE,    	
    }
    
    public static void sendLocalNotification(Context context, int notifyID, int drawableSmallIcon, String title, String subtitle, String tickerText, String extraData, boolean autoCancel, PendingIntent mContentIntent)
    {
    	NotificationManager mNotificationManager =
    	        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(context)
        	.setSmallIcon(drawableSmallIcon)
        	.setContentTitle(title)
        	.setContentText(subtitle)
        	.setContentInfo(extraData)
        	.setTicker(tickerText)
        	.setAutoCancel(autoCancel)
        	.setDefaults(Notification.DEFAULT_ALL);
        
        // subtitle must not be null, since its length is read. More than 10 characters, for
        // example 11, switches to big-text style.
        if(subtitle.length() > 10)
        	mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle));
        
        // Set intent for notification.
    	mBuilder.setContentIntent(mContentIntent);
        // Posting with an ID that is already shown replaces that notification.
        mNotificationManager.notify(notifyID, mBuilder.build());
    	    	
    }
    
    public static GcmNotificationMgr instance() {    	
    	if (_instance == null) 
    	{
    		_instance = new GcmNotificationMgr(UnityPlayer.currentActivity);
    	}
    	return _instance;
    }
    
	public String GetSenderID() 
	{
		return senderID;
	}    


	public void RegisterGCM(String sender) 
	{
		// The sender is stored before openGCM because registration reads senderID.
		senderID = sender;
		openGCM();
	}
	
	public void UnRegisterGCM() 
	{
		// for unregister request
		try 
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
	        gcm.unregister();	        
			
	        // Storing "" makes getRegistrationId return "", so the next openGCM registers again.
	        storeRegistrationId("");
	        
			Log.i("Unity", "UnitySendMessage , "+" UnRegisterGCM ");  
			UnityPlayer.UnitySendMessage("UJRemoteEventAndroidManager", "remoteUnRegistrationDidSucceed", "");

		}
    	catch (IOException e) 
    	{
    		UnityPlayer.UnitySendMessage("UJRemoteEventAndroidManager", "remoteUnRegistrationFailed", e.getMessage());    		
    	}
	}
	    
	
    
	public GcmNotificationMgr(Activity activity)
	{
		this.activity = activity;		
	
	}
    
	public GCMState openGCM() 
	{
		// This default also covers the UNSUPPORT state, which falls through to the default branch.
		GCMState result = GCMState.PLAY_SERVICES_UNSUPPORT;
		switch (checkPlayServices()) 
		{
			case NEED_PLAY_SERVICE:
				result =  GCMState.PLAY_SERVICES_NEED_PLAY_SERVICE;				
				break;
			case SUPPROT:
				String regid = getRegistrationId();			
				
				if (regid.isEmpty()) 
				{
					// This runs on the caller's thread, so openGCM returns NEED_REGISTER only
					// after registration has finished, whether it succeeded or failed.
					registerInBackground();
					
					// RegisterGCM 事件在 registerInBackground 中
	                result =  GCMState.NEED_REGISTER;
					
	            } else 
				{
					result =  GCMState.AVAILABLE;
	            }				
			    break;
			
			default:
				break;
		}
		return result;
	}
	
	public String getRegistrationId() 
	{
	    final SharedPreferences prefs = getGCMPreferences();
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	     
	    if (registrationId.isEmpty()) 
	    	return "";	    

	    
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    // When no version is stored, Integer.MIN_VALUE is read, so the check fails unless
	    // versionCode equals that value.
	    int currentVersion = getAppVersion();
	    if (registeredVersion != currentVersion) {
	        return "";
	    }
	    
	    return registrationId;
	}
	
	public int getAppVersion() 
	{
	    try 
	    {
	    	PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (NameNotFoundException e) 
	    {
	       // The checked exception is rethrown unchecked, so callers such as storeRegistrationId
	       // fail with it.
	       throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	
	public PlayServicesState checkPlayServices() 
	{
		PlayServicesState result;
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        // A recoverable error shows Google's dialog with request code 9000; any other error is
	        // reported as unsupported.
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();	     
	            result =  PlayServicesState.NEED_PLAY_SERVICE;
	        } else {	  
	        	result =  PlayServicesState.UNSUPPORT;
	        }
	    }
	    else
	    	result =  PlayServicesState.SUPPROT;
	    
	    return result;
	}
	

	private SharedPreferences getGCMPreferences() 
	{
	    // The file is named after the activity's simple class name, so a different activity class
	    // would read a separate file.
	    return activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
	}
	
	
	private void registerInBackground() 
	{	
		try 
    	{
	        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
	        String regid = gcm.register(new String[] { senderID });
	        
	        // A null or empty ID is reported as a failure and nothing is stored.
	        if (regid == null || regid.isEmpty())
	        {
	        	// RegisterGCM 事件
	        	Log.i("Unity", "UnitySendMessage , "+" registerInBackground is null or empty");    
	        	UnityPlayer.UnitySendMessage("UJRemoteEventAndroidManager", "remoteRegistrationFailed", " is null or empty");
	        }
	        else
	        {
		        // Save the regid - no need to register again
		        storeRegistrationId(regid);

		        // RegisterGCM 事件
		        Log.i("Unity", "UnitySendMessage , "+"UJRemoteEventAndroidManager : "+"remoteRegistrationDidSucceed");    
		        UnityPlayer.UnitySendMessage("UJRemoteEventAndroidManager", "remoteRegistrationDidSucceed", regid);
	        }	        
	        
    	}
    	catch (IOException e) 
    	{
    		// The IOException message is sent to Unity as the failure text.
    		UnityPlayer.UnitySendMessage("UJRemoteEventAndroidManager", "remoteRegistrationFailed", e.getMessage());    		
    	}
    	     
	}
	
	private void storeRegistrationId(String regId) 
	{
	    final SharedPreferences prefs = getGCMPreferences();
	    // The current version code is saved with the ID so that getRegistrationId can reject it
	    // after an app update.
	    int appVersion = getAppVersion();	 
	    
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}
	
}
