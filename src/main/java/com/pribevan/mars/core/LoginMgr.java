package com.pribevan.mars.core;

import android.provider.Settings;

import com.facebook.AccessToken;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * The account state of the player who logged in, kept in Prefs. The "Sys" values are the copy of
 * the account that the device keeps for the SDK's games.
 */
public class LoginMgr
{
	private static LoginMgr _instance = null;

	public static LoginMgr Instance()
	{
		if(_instance == null)
			_instance = new LoginMgr();
		return _instance;
	}

	private String Get(String key)
	{
		return Prefs.Instance().GetValue(key, "");
	}

	private void Set(String key, String value)
	{
		Prefs.Instance().SetValue(key, value);
	}

	public String GetDeviceID()
	{
		String id = Settings.Secure.getString(MarsMain.Instance().GetActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String GetAccountID() { return Get("AccountID"); }
	public String AccountID() { return GetAccountID(); }
	public void SetAccountID(String value) { Set("AccountID", value); }

	public String GetPlayerID() { return Get("PlayerID"); }
	public String PlayerID() { return GetPlayerID(); }
	public void SetPlayerID(String value) { Set("PlayerID", value); }

	public String GetOneClickPassword() { return Get("OneClickPassword"); }
	public void SetOnClickPassword(String value) { Set("OneClickPassword", value); }

	public String GetUJUID() { return Get("UJUID"); }
	public void SetUJUID(String value) { Set("UJUID", value); }

	public String GetBindPlatform() { return Get("BindPlatform"); }
	public void SetBindPlatform(String value) { Set("BindPlatform", value); }

	public String GetPasswordVersion() { return Get("PasswordVersion"); }
	public void SetPasswordVersion(String value) { Set("PasswordVersion", value); }

	public String GetAccessToken() { return Get("AccessToken"); }
	public void SetAccessToken(String value) { Set("AccessToken", value); }

	public String GetLoginSession() { return Get("LoginSession"); }
	public void SetLoginSession(String value) { Set("LoginSession", value); }

	public String GetPassKey() { return Get("PassKey"); }
	public void SetPassKey(String value) { Set("PassKey", value); }

	public boolean IsNewAccount() { return Get("IsNewAccount").equals("1"); }
	public void SetIsNewAccount(String value) { Set("IsNewAccount", value); }

	public String GetMobileMailAccount() { return Get("MobileMailAccount"); }

	public String GetLoginedMarsUrl() { return Get("LoginedMarsUrl"); }
	public void SetLoginedMarsUrl(String value) { Set("LoginedMarsUrl", value); }

	public String GetSysAccount() { return Get("SysAccount"); }
	public void SetSysAccount(String value) { Set("SysAccount", value); }
	public void SetSysPlayerID(String value) { Set("SysPlayerID", value); }
	public String GetSysUJUID() { return Get("SysUJUID"); }
	public void SetSysPribevanUID(String value) { Set("SysUJUID", value); }
	public void SetSysPasswordVersion(String value) { Set("SysPasswordVersion", value); }

	/**
	 * The account in use is the device's copy.
	 */
	public boolean CheckUseSysAccount()
	{
		return GetSysAccount().equals("") == false && GetSysAccount().equals(GetAccountID());
	}

	/**
	 * Signs in to Facebook's login app, then binds the account to platform 16 (command 36).
	 */
	public void BindByPribevanFacebook()
	{
		FacebookPlugin.Instance().SignIn(FacebookDefine.FACEBOOK_MARS_APP_ID, FacebookDefine.FACEBOOK_MARS_APP_NAME, new String[]{"public_profile"},
				FacebookPlugin.PERMISSION_READ, new FacebookPlugin.Reply<AccessToken>(FacebookPlatform.LOGIN_API) {
			@Override
			public void onSuccess(AccessToken token) {
				NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetworkDefine.REQUESTBINDPLATFORM,
						new String[]{GetDeviceID(), "16", "0", token.getToken()});
			}
		});
	}
}
