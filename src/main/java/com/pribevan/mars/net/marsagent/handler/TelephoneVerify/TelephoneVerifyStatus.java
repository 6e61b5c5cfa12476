/*
 * Asks the service for the account's telephone verification state, using the login session, and
 * forwards the answer to the game on platform "1". Failures go to ServiceReplyResolver instead, so
 * the game gets a TelephoneVerifyStatus message only on success.
 */
package com.pribevan.mars.net.marsagent.handler.TelephoneVerify;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the account has verified a telephone number; the game gets "1" or "0".
 */
public class TelephoneVerifyStatus extends NetTaskHandlerBaseForMars
{
	public TelephoneVerifyStatus(int cmd)
	{
		super(cmd);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject obj = new JSONObject();

		try {
			obj.put("cmd", NetworkDefine.RequestTelephoneVerifyStatus);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

		return GetPostData(obj);
	}

	@Override
	public void OnNetReply()
	{
		try {
			JSONObject cb = GetReplyEntry("0");
			// A non-zero status is handed to StatusResolve, and no "verified" value is read. On
			// status 0, the reply's "verified" string is passed on unchanged.
			if (Integer.parseInt(cb.getString("status")) != 0)
				ServiceReplyResolver.StatusResolve(cb);
			else
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_TELEPHONE_VERIFY_STATUS, new String[]{cb.getString("verified")});
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
}
