/*
 * Sends the game's key with the login session so the service can compare it with its own. When the
 * reply's status is non-zero, it raises GoogleIABPlugin's key-mismatch event.
 */
package com.pribevan.mars.net.marsagent.handler.GoogleIAB;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the service compare the game's Google public key (args[0]) with its own.
 */
public class PublicKeyCheck extends NetTaskHandlerBaseForMars
{
	public PublicKeyCheck(int cmd)
	{
		super(cmd);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject obj = new JSONObject();

		try {
			// The command code is the inherited type field, not a NetworkDefine constant as in the
			// other handlers.
			obj.put("cmd", type);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("key", args[0]);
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
			// Status 0 means the keys match, and nothing is sent to the game. The status text must
			// parse as an integer.
			if (Integer.parseInt(cb.getString("status")) != 0)
				GoogleIABPlugin.Instance().SendRSAKeyNotMatchEvent();
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
}
