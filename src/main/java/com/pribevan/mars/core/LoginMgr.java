package com.pribevan.mars.core;

import com.pribevan.mars.core.common.Prefs;

/**
 * The account state of the player who logged in, kept in Prefs.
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

	public String GetLoginSession()
	{
		return Prefs.Instance().GetValue("LoginSession", "");
	}

	public String GetPlayerID()
	{
		return Prefs.Instance().GetValue("PlayerID", "");
	}
}
