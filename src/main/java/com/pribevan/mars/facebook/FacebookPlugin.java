/*
 * Wraps the Facebook SDK for sign-in, sharing, friends, game requests and app events. Every
 * sign-in goes through SignIn, which first points the SDK at one of two apps. A login on the login
 * app then continues to the service through NetMgr. The double login on the game's app keeps its
 * token in FacebookPrefs and tells the game through MarsMain. Dialog results pass through Reply,
 * and Graph reads pass through Graph and GraphError. Either way, outcomes reach
 * FacebookPlatform.DoMessageProcess with the API name first.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.GameRequestDialog;
import com.facebook.share.ShareDialog;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Facebook sign-in, sharing, friends, game requests and app events. Results that the game waits
 * for reach it through FacebookPlatform.DoMessageProcess, with the API's name first.
 */
public class FacebookPlugin
{
	/**
	 * These are values for SignIn's kind; any kind other than PERMISSION_PUBLISH asks for read
	 * permissions.
	 */
	public static final int PERMISSION_READ = 1;
	public static final int PERMISSION_PUBLISH = 2;

	private static FacebookPlugin _instance = null;

	public static FacebookPlugin Instance()
	{
		if(_instance == null)
			_instance = new FacebookPlugin();
		return _instance;
	}

	/**
	 * A Facebook result: cancel and error go to the game under the API's name.
	 */
	public static abstract class Reply<RESULT> implements FacebookCallback<RESULT>
	{
		/**
		 * This API name is the first element of every message this reply sends to the game.
		 */
		private final String _api;

		public Reply(String api)
		{
			_api = api;
		}

		@Override
		public void onCancel()
		{
			// A cancel carries only the API name.
			FacebookPlatform.Instance().DoMessageProcess(FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{_api});
		}

		@Override
		public void onError(FacebookException error)
		{
			// An error carries the API name and then the exception's message.
			FacebookPlatform.Instance().DoMessageProcess(FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{_api, error.getMessage()});
		}

		/**
		 * Subclasses call this from onSuccess. For example, Success("42") sends {api, "42"} under
		 * the success message, and a call with no args sends {api} alone.
		 */
		protected void Success(String... args)
		{
			String[] message = new String[args.length + 1];
			message[0] = _api;
			System.arraycopy(args, 0, message, 1, args.length);
			FacebookPlatform.Instance().DoMessageProcess(FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, message);
		}
	}

	/**
	 * It is only read and written through GetDoubleLogin and SetDoubleLogin; nothing in this class
	 * acts on it.
	 */
	private boolean _doubleLogin = false;

	/**
	 * Each call asks MarsMain, so the activity that is current at that moment is used.
	 */
	private Activity GetActivity()
	{
		return MarsMain.Instance().GetActivity();
	}

	/**
	 * Signs in to the app appId, asking read permissions, or publish ones for PERMISSION_PUBLISH.
	 */
	public void SignIn(String appId, String appName, String[] permissions, int kind, FacebookCallback<AccessToken> callback)
	{
		// The SDK's application id and name are set before each login, because the two sign-ins in
		// this class target different apps.
		FacebookSdk.setApplicationId(appId);
		FacebookSdk.setApplicationName(appName);
		if(kind == PERMISSION_PUBLISH)
			LoginManager.getInstance().logInWithPublishPermissions(GetActivity(), Arrays.asList(permissions), callback);
		else
			LoginManager.getInstance().logInWithReadPermissions(GetActivity(), Arrays.asList(permissions), callback);
	}

	/**
	 * Signs in to the login app, then logs in to the service by Facebook (platform 16).
	 */
	public void ForceLogin(String[] permissions, int kind)
	{
		// Success does not go to the game directly. The device id, platform number "16" and the
		// Facebook token go out as REQUESTHASHEDACCOUNTIDBYSNSV2 on the Mars agent. Cancel and
		// error reach the game under LOGIN_API.
		SignIn(FacebookDefine.FACEBOOK_MARS_APP_ID, FacebookDefine.FACEBOOK_MARS_APP_NAME, permissions, kind, new Reply<AccessToken>(FacebookPlatform.LOGIN_API) {
			@Override
			public void onSuccess(AccessToken token) {
				NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2,
						new String[]{LoginMgr.Instance().GetDeviceID(), "16", token.getToken()});
			}
		});
	}

	/**
	 * isLogin defaults to false, so the result is reported as a bind.
	 */
	public void RequestExtendedPermission(int kind, String[] permissions)
	{
		RequestExtendedPermission(kind, permissions, false);
	}

	/**
	 * The double login: signs in to the game's app and keeps its token, then finishes the login
	 * (isLogin) or the bind that waited for it.
	 */
	public void RequestExtendedPermission(int kind, String[] permissions, final boolean isLogin)
	{
		SignIn(FacebookDefine.FACEBOOK_GAME_APP_ID, FacebookDefine.FACEBOOK_GAME_APP_NAME, permissions, kind, new Reply<AccessToken>(FacebookPlatform.REQUEST_PERMISSION_API) {
			@Override
			public void onSuccess(AccessToken token) {
				// The game-app token is stored before either message is sent.
				FacebookPrefs.Instance().SetToken("FB_Game_token", token);
				LoginMgr login = LoginMgr.Instance();
				// A login success passes LoginMgr's access token, session and pass key; a bind
				// success passes the player id and "16". Neither path calls Success, so
				// REQUEST_PERMISSION_API reaches the game only on cancel or error.
				if(isLogin)
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{login.GetAccessToken(), login.GetLoginSession(), login.GetPassKey()});
				else
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{login.GetPlayerID(), "16"});
			}
		});
	}

	public void ForceLogOut()
	{
		LoginManager.getInstance().logOut();
	}

	public void DoSharerWithActivity(String url)
	{
		// A new dialog is made for each share, with the image taken from FacebookDefine. The post
		// id reaches the game under SHARER_API.
		new ShareDialog().shareLink(url, FacebookDefine.FACEBOOK_APP_LINK_IMG, new Reply<String>(FacebookPlatform.SHARER_API) {
			@Override
			public void onSuccess(String postId) {
				Success(postId);
			}
		});
	}

	public void DoSharePhotoWithActivity(byte[] imageData)
	{
		new ShareDialog().sharePhoto(imageData, new Reply<String>(FacebookPlatform.SHAREPHOTO_API) {
			@Override
			public void onSuccess(String postId) {
				Success(postId);
			}
		});
	}

	/**
	 * Blocks the calling thread while it runs a GET with the current access token, and returns the
	 * reply's "data" array.
	 */
	private JSONArray Graph(String path) throws JSONException
	{
		return new GraphRequest(AccessToken.getCurrentAccessToken(), path, "GET").executeAndWait().getJSONArray("data");
	}

	/**
	 * Logs locally, then reports the API name with the exception's message, the same shape
	 * Reply.onError uses.
	 */
	private void GraphError(String api, Exception e)
	{
		UjLog.LogErr(getClass().getSimpleName(), e);
		FacebookPlatform.Instance().DoMessageProcess(FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{api, e.getMessage()});
	}

	/**
	 * Fills FacebookFriendList with the friends who use the app.
	 */
	public void GetFriendLists()
	{
		try
		{
			// The list is replaced first. The game then hears success with no payload and reads
			// the entries from FacebookFriendList.
			FacebookFriendList.SetFriendList(Graph("me/friends"));
			FacebookPlatform.Instance().DoMessageProcess(FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.FRIENDLIST_API});
		}
		catch (JSONException | FacebookException e)
		{
			// An exception thrown inside SetFriendList leaves only the entries read before it.
			GraphError(FacebookPlatform.FRIENDLIST_API, e);
		}
	}

	/**
	 * Sends a game request to the friends who don't use the app, and with repeatInvite to those who
	 * do as well.
	 */
	public void ShowFacebookInviteFriends(String title, String message, boolean repeatInvite)
	{
		try
		{
			List<String> recipients = new ArrayList<String>();
			// Invitable ids come first. With repeatInvite, app-using friends are appended after
			// them. Any Graph failure stops before the dialog opens.
			JSONArray friends = Graph("me/invitable_friends");
			for(int i = 0; i < friends.length(); i++)
				recipients.add(friends.getJSONObject(i).getString("id"));
			if(repeatInvite)
			{
				friends = Graph("me/friends");
				for(int i = 0; i < friends.length(); i++)
					recipients.add(friends.getJSONObject(i).getString("id"));
			}
			new GameRequestDialog().show(title, message, FacebookDefine.FACEBOOK_APP_LINK_URL, recipients, new Reply<List<String>>(FacebookPlatform.GAMEREQUEST_API) {
				@Override
				public void onSuccess(List<String> sentTo) {
					// The game gets the API name followed by each recipient id the dialog reports.
					Success(sentTo.toArray(new String[0]));
				}
			});
		}
		catch (JSONException | FacebookException e)
		{
			GraphError(FacebookPlatform.GAMEREQUEST_API, e);
		}
	}

	/**
	 * Reads the game requests that the player received into FacebookPlatform's request list.
	 */
	public void GetGameRequestList()
	{
		try
		{
			// The array is wrapped back as {"data": [...]} text before FacebookPlatform stores it;
			// the success message carries no payload.
			FacebookPlatform.Instance().SetFacebookRequestDate(new JSONObject().put("data", Graph("me/apprequests")).toString());
			FacebookPlatform.Instance().DoMessageProcess(FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SEND_REQUEST_DATA_API});
		}
		catch (JSONException | FacebookException e)
		{
			GraphError(FacebookPlatform.SEND_REQUEST_DATA_API, e);
		}
	}

	public boolean GetDoubleLogin()
	{
		return _doubleLogin;
	}

	public void SetDoubleLogin(boolean flag)
	{
		_doubleLogin = flag;
	}

	public void InitAppEventLogger()
	{
		// App events are activated for the game's app id, not the login app's.
		AppEventsLogger.activateApp(GetActivity().getApplication(), FacebookDefine.FACEBOOK_GAME_APP_ID);
	}

	public void LogEvent(String eventName, Bundle parameters)
	{
		// A new logger is made on the current activity for each call. The overload below also
		// passes a value to sum.
		AppEventsLogger.newLogger(GetActivity()).logEvent(eventName, parameters);
	}

	public void LogEvent(String eventName, double valueToSum, Bundle parameters)
	{
		AppEventsLogger.newLogger(GetActivity()).logEvent(eventName, valueToSum, parameters);
	}
}
