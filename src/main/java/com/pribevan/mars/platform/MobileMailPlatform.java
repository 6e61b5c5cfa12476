package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;

/**
 * Mobile-mail accounts: the actions whose results MobileMailErrorResolver reports.
 */
public class MobileMailPlatform
{
	public static final int MODIFY_PASSWORD = 4;

	/**
	 * The logged-in account is a mobile-mail account.
	 */
	public static boolean IsBindEmail()
	{
		return LoginMgr.Instance().GetMobileMailAccount().equals("") == false;
	}
}
