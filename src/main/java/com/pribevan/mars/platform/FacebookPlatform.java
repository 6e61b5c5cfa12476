/*
 * Acts as the Facebook login platform and as a static facade over FacebookPlugin and the Graph API
 * helpers. A lazily created singleton maps the callback status strings "1", "2" and "3" to public
 * MsgProcessOn* methods through reflection, and DoMessageProcess uses that map to forward each
 * result to the static Callback. SetFacebookRequestDate parses a game request JSON reply into a
 * list that GetFacebookRequestDataList hands out. BasePlatform's DoInitialize and DoLogin hooks
 * route into CB_init and CB_login. LogEvent turns a JSON object string into a Bundle before
 * passing an app event to the plugin.
 */
package com.pribevan.mars.platform;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.facebook.FacebookRequestData;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.net.NetMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatform extends BasePlatform implements BasePlatform.PlatformDelegate
{
	public interface MessageProcess
	{
		public void doFacebookCallbackOnSuccess(String[] returnUrl);
		
		public void doFacebookCallbackOnCancel(String[] errStr);
		
		public void doFacebookCallbackOnError(String[] errStr);
	};
	
	/**
	 * Receives all forwarded results; while it is null, each MsgProcessOn* method logs an error
	 * and drops the result.
	 */
	public static MessageProcess Callback;
	
	/**
	 * These exact strings are the keys of mMsgProcesses, so DoMessageProcess must be passed one of
	 * them.
	 */
	public static String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "3";
	
	public static String APPINVITE_API = "AppInvite";
	public static String GAMEREQUEST_API = "GameRequest";
	public static String SHARER_API = "Sharer";
	public static String SHAREPHOTO_API = "SharePhoto";
	public static String LOGIN_API = "Login";
	public static String REQUEST_PERMISSION_API = "Request_Pemissions";
	public static String SEND_GAME_REQUEST_API = "Send_Game_Request";
	public static String SEND_REQUEST_DATA_API = "Send_Request_Data";
	public static String DELETE_REQUEST_API = "Delete_Request";
	public static String POSTPHOTO_API = "PostPhoto";
	public static String POSTMESSAGE_API = "PostMessage";
	public static String FRIENDLIST_API = "FriendList";
	
	private static FacebookPlatform _instance = null;
	/**
	 * Refilled by each SetFacebookRequestDate call and returned by reference, so a caller holding
	 * the list sees the next parse clear and refill it.
	 */
	private ArrayList<FacebookRequestData> mRequestDataList = new ArrayList<FacebookRequestData>();
	/**
	 * Filled once in the constructor and only read afterwards.
	 */
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
	
	public static FacebookPlatform Instance()
	{
		if (_instance == null)
			_instance = new FacebookPlatform();
		
		return _instance;
	}
	
	public FacebookPlatform()
	{
		super();
		try 
		{
			// getMethod finds only public methods taking exactly String[]; renaming one of the
			// MsgProcessOn* methods makes this throw, which is only printed, and the remaining
			// statuses stay unmapped.
			mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
			mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", String[].class));
			mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void DoMessageProcess(String status, String[] errStr)
	{
		try 
		{
			// Wrapping the array in an Object[] makes invoke pass it as the single String[]
			// argument instead of spreading its elements as separate arguments.
			Object[] param = {errStr};

			// An unmapped status such as "4" makes get return null; the resulting
			// NullPointerException is caught and printed, and no callback fires.
			mMsgProcesses.get(status).invoke(Instance(), param);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void MsgProcessOnSuccess(String[] errStr)
	{
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback " +
					"doFacebookCallbackOnSuccess");
		else
			Callback.doFacebookCallbackOnSuccess(errStr);
	}
	
	public void MsgProcessOnCancel(String[] errStr)
	{
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback " +
					"doFacebookCallbackOnCancel");
		else
			Callback.doFacebookCallbackOnCancel(errStr);
	}
	
	public void MsgProcessOnError(String[] errStr)
	{
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback " +
					"doFacebookCallbackOnError");
		else
			Callback.doFacebookCallbackOnError(errStr);
	}
	
	public void SetFacebookRequestDate(String json)
	{
		// The list is cleared before parsing, so a parse error leaves only the entries added
		// before the failing one.
		mRequestDataList.clear();
		
		try
		{
			JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
			
			for(int i=0; i<jsonArray.length(); i++)
			{
				JSONObject data = jsonArray.getJSONObject(i);
				// Only entries with a "from" object are kept; a kept entry missing "id", "to",
				// "name" or "created_time" throws and stops the loop.
				if(data.has("from"))
				{
					FacebookRequestData requestData = new FacebookRequestData();
					
					requestData.Request_ID = data.getString("id");
					
					JSONObject to = data.getJSONObject("to");
					requestData.To_User_ID = to.getString("id");
					requestData.To_User_Name = to.getString("name");
					
					JSONObject from = data.getJSONObject("from");
					requestData.From_User_ID = from.getString("id");
					requestData.From_User_Name = from.getString("name");
					
					requestData.Create_Time = data.getString("created_time");
					
					mRequestDataList.add(requestData);
				}	
			}
		}
		catch(JSONException j)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), j);
		}
	}
	
	public ArrayList<FacebookRequestData> GetFacebookRequestDataList()
	{
		return mRequestDataList;
	}
	
	@Override
    public void CB_init(Object[] args)
    {
		UjLog.LogInfo("FacebookPlatform : do init");
    }
    
	@Override
    public void CB_login(Object[] vars)
    {
		UjLog.LogInfo("FacebookPlatform : do login");
	   
		// The cast succeeds only when the array's runtime type is String[]; a plain Object[]
		// throws ClassCastException.
		String[] temp = (String[])vars;
		FacebookPlugin.Instance().ForceLogin(temp, FacebookPlugin.PERMISSION_READ);
    }
    
	@Override
	protected boolean DoInitialize(Object[] args)
	{
		CB_init(args);
		
		return true;
	}
	
	/**
	 * 登入流程
	 */
	@Override
	protected boolean DoLogin(Object[] vars) 
	{
		// Returns false without starting login when NetworkDetect fails; true only means the
		// plugin login was started.
		if (!NetMgr.Instance().NetworkDetect())
			return false;
		else
			CB_login(vars);
		
		return true;
	}

	public static void LogOut()
	{
		FacebookPlugin.Instance().ForceLogOut();
	}
	
	public static void Sharer(String appLinkUrl)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
	}
	
	public static void Sharer(String appLinkUrl, boolean releasePlatformName)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
	}

	public static void ShareLink(String appLinkUrl)
	{
		if (!NetMgr.Instance().NetworkDetect())
			return;
		
		// If the Facebook app package is not installed, only the install is prompted and nothing
		// is shared; the caller has to share again afterwards.
		if (!PackageManager.VerificateApp("com.facebook.katana"))
			PackageManager.InstallAPP("com.facebook.katana");
		else
			FacebookPlugin.Instance().DoSharerWithActivity(appLinkUrl);
	}
	public static void SharePhoto(byte[] imagedata){
		if (!NetMgr.Instance().NetworkDetect())
			return;
		
		if (!PackageManager.VerificateApp("com.facebook.katana"))
			PackageManager.InstallAPP("com.facebook.katana");
		else
			FacebookPlugin.Instance().DoSharePhotoWithActivity(imagedata);
	}

	/**
	 * RequestFriendList only asks the plugin to fetch; GetFriendList and GetFriendName read what
	 * FacebookFriendList holds and start no fetch.
	 */
	public static void RequestFriendList()
	{
		FacebookPlugin.Instance().GetFriendLists();
	}
	
	public static Object[] GetFriendList()
	{
		return FacebookFriendList.GetFriendList().toArray();
	}
	
	public static String GetFriendName(String uid)
	{
		return FacebookFriendList.GetFriendName(uid);
	}
	
	public static void PostMessage(String msg, String link, String pic, String decrip, String name, String Caption)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
	}
	
	public static void PostPhoto(String Album, byte[] picture, String msg)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.SharePhoto(imageData) instead");
	}
	
	/**
	 * These setters overwrite static FacebookDefine values, which affects every later reader in
	 * the process.
	 */
	public static void SetLoginFacebookAppId(String appid)
	{
		FacebookDefine.FACEBOOK_MARS_APP_ID = appid;
	}
	
	public static void SetGameFacebookAppId(String appid)
	{
		FacebookDefine.FACEBOOK_GAME_APP_ID = appid;
	}
	
	public static void SetLoginFacebookAppName(String appname)
	{
		FacebookDefine.FACEBOOK_MARS_APP_NAME = appname;
	}
	
	public static void SetGameFacebookAppName(String appname)
	{
		FacebookDefine.FACEBOOK_GAME_APP_NAME = appname;
	}
	
	public static void SetLoginFacebookAppLinkUrl(String url)
	{
		FacebookDefine.FACEBOOK_APP_LINK_URL = url;
	}
	
	public static void SetLoginFacebookAppLinkImg(String imgurl)
	{
		FacebookDefine.FACEBOOK_APP_LINK_IMG = imgurl;
	}
	
	public static void SendGameRequest(String title, String message, boolean repeatInvite)
	{
		FacebookPlugin.Instance().ShowFacebookInviteFriends(title, message, repeatInvite);
	}

	public static void SetDoubleLogin(boolean flag)
	{
		FacebookPlugin.Instance().SetDoubleLogin(flag);
	}
	
	public static void GetGameRequestList()
	{
		FacebookPlugin.Instance().GetGameRequestList();
	}
	
	public static void DeleteGameRequest(String requestID)
	{
		FacebookRequestList.DeleteRequest(requestID);
	}
	
	public static String GetGameFBUserID()
	{
		// Reads the saved game token under "FB_Game_token" and returns "" when there is none.
		AccessToken token = FacebookPrefs.Instance().GetToken("FB_Game_token", "");
		return (null == token) ? "" : token.getUserId();
	}
	
	public static boolean IsBindFacebook()
	{
		return LoginMgr.Instance().GetBindPlatform().equals("_UJ_FB_") || IsBindSysFacebook();
	}
	
	public static boolean  IsBindSysFacebook()
    {
		boolean ret = false;
		// The system account counts as Facebook-bound when its UID contains "@fb" anywhere, e.g.
		// "123@fb", and only when the system account is in use.
		if(LoginMgr.Instance().CheckUseSysAccount())
    	{
			if(LoginMgr.Instance().GetSysUJUID().contains("@fb"))
			{
				UjLog.LogInfo("System.Settings, IsBindSysFacebook => " + LoginMgr.Instance().GetSysUJUID());
				ret = true;
			}
    	}
	
		return ret;
    }
	
	//App Event
	public static void InitAppEventLogger()
	{
		FacebookPlugin.Instance().InitAppEventLogger();
	}
	
	public static void LogEvent(String eventname, String valueToSum, String additionalInfo)
    {	
    	Bundle parameter = null;
    	
    	// An empty additionalInfo leaves the Bundle null; a non-empty one must be a JSON object,
    	// or the event is not logged at all.
    	if(!additionalInfo.equals(""))
    	{
    		 parameter = new Bundle();
    		 
    		try
    		{
    			JSONObject json = new JSONObject(additionalInfo);
    			
    			Iterator<String> iterator = json.keys();
    			
    			while(iterator.hasNext())
    			{
    			     String key = iterator.next();
    			     Object value = json.get(key);
    			   
    			     // Only values that are exactly Integer go in as ints; others become strings,
    			     // e.g. {"level":3,"score":1.5} gives int 3 and "1.5".
    			     if(value.getClass().equals(Integer.class))
    			     {
    			    	 parameter.putInt(key, (int)value);
    			     }
    			     else
    			    	parameter.putString(key, value.toString());
    			}
    		}
    		catch (JSONException e)
    		{
    			e.printStackTrace();
    			return;
    		}
    	}
    	
    	if(!valueToSum.equals(""))
    	{
    		// A non-empty valueToSum must parse as a number, e.g. "9.99" gives 9.99, or
    		// NumberFormatException escapes; an empty one selects the overload without a value.
    		double value = Double.valueOf(valueToSum);
    		FacebookPlugin.Instance().LogEvent(eventname, value, parameter);
    	}
    	else
    		FacebookPlugin.Instance().LogEvent(eventname, parameter);
    } 
}
