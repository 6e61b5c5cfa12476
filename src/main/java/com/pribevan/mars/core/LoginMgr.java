package com.pribevan.mars.core;

import android.provider.Settings;

import com.facebook.AccessToken;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.view.ViewMgr;

/**
 * The account state of the player who logged in, kept in Prefs. The "Sys" values are the copy of
 * the account that the device keeps for the SDK's games.
 */
public class LoginMgr
{
	/**
	 * What the login view does after the next login instead of reporting success.
	 */
	public enum ActionAfterLogin
	{
		ACTION_NONE,
		ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD,
		ACTION_MODIFY_QUICKACCOUNT_PASSWORD,
		ACTION_MODIFY_MOBILEMAIL_PASSWORD,
		ACTION_BINDFACEBOOK
	}

	/** A new quick account sees its account and password (frame 110) before the game starts. */
	public static boolean ShowSuccessFrame = false;
	/** The success frame saves a screenshot of the new account's password when it shows. */
	public static boolean DoScreenshot = false;

	private static LoginMgr _instance = null;

	public static LoginMgr Instance()
	{
		if(_instance == null)
			_instance = new LoginMgr();
		return _instance;
	}

	private ActionAfterLogin _actionAfterLogin = ActionAfterLogin.ACTION_NONE;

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
	public void SetOneClickPassword(String value) { Set("OneClickPassword", value); }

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

	public void SetLoginedMarsUrl(String value) { Set("LoginedMarsUrl", value); }

	public String GetSysAccount() { return Get("SysAccount"); }
	public void SetSysAccount(String value) { Set("SysAccount", value); }
	public void SetSysPlayerID(String value) { Set("SysPlayerID", value); }
	public String GetSysUJUID() { return Get("SysUJUID"); }
	public void SetSysPribevanUID(String value) { Set("SysUJUID", value); }
	public void SetSysPasswordVersion(String value) { Set("SysPasswordVersion", value); }

	public ActionAfterLogin GetActionAfterLogin() { return _actionAfterLogin; }
	public void SetActionAfterLogin(ActionAfterLogin action) { _actionAfterLogin = action; }

	public boolean IsBindAnyPlatform()
	{
		return GetBindPlatform().equals("") == false;
	}

	/**
	 * A login frame is showing.
	 */
	public boolean IsLoginUI()
	{
		return ViewMgr.Instance().IsShowing();
	}

	/**
	 * Forgets the logged-in account, so that the next login starts anew.
	 */
	public void ClearMarsInfoForLogin()
	{
		for(String key : new String[]{"AccountID", "PlayerID", "OneClickPassword", "UJUID", "BindPlatform", "PasswordVersion",
				"AccessToken", "LoginSession", "PassKey", "IsNewAccount", "MobileMailAccount", "LoginedMarsUrl"})
			Set(key, "");
	}

	/**
	 * Logs in with the device's quick account (command 69, then 44), creating it on first use.
	 */
	public void LoginByOneClickV2()
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetworkDefine.REQUESTHASHEDACCOUNTIDV2, new String[]{GetDeviceID(), "0"});
	}

	/**
	 * Logs in to the service with the account ids that the last account request stored (command 44).
	 */
	public void LoginByHashAccountId()
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetworkDefine.LOGINBYHASHEDACCOUNTID,
				new String[]{GetDeviceID(), GetAccountID(), GetPlayerID(), GetPasswordVersion()});
	}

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
