/*
 * Posts one typed log line with the login session. The reply is checked only for its status, and a
 * failure goes to the local log rather than to the game.
 */
package com.pribevan.mars.net.marsagent.handler.log;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one log line to the service: args are the log type (NetworkDefine.LogType_*) and the text.
 */
public class SendLogToServer extends NetTaskHandlerBaseForMars
{
	public SendLogToServer(int cmd)
	{
		super(cmd);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject obj = new JSONObject();

		try {
			obj.put("cmd", NetworkDefine.SENDLOGTOSERVER);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("type", args[0]);
			obj.put("log", args[1]);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

		return GetPostData(obj);
	}

	@Override
	public void OnNetReply()
	{
		try {
			JSONObject cb = GetReplyEntry("1");
			int status = Integer.parseInt(cb.getString("status"));
			// Status 0 is silent. Any other status becomes one warning, such as "SendLogToServer:
			// status 3", and the line is not sent again.
			if (status != 0)
				UjLog.LogWarn("SendLogToServer: status " + status);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
}
