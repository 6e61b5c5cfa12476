package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

/**
 * Tells the player and the game of a mobile-mail action that did not succeed.
 */
public class MobileMailErrorResolver
{
	public static void DoResolve(int action, String code)
	{
		if(code.equals(MobileMailPlatformCode.SUCCESS))
			return;
		UjLog.LogErr("mobile mail action " + action + " failed, code " + code);
		UjTools.SafeToast(UjTools.GetStringResource("UnResolvedError") + code);
		MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(action), code});
	}
}
