/*
 * Builds a request that carries the command and the current login session. When the reply arrives,
 * it passes entry "0" of the reply to ServiceReplyResolver.StatusResolve. GetTransmitData runs
 * before OnNetReply.
 */
package com.pribevan.mars.net.marsagent.handler.DSS;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the login session as the voice service's session key.
 */
public class UploadSessionKey extends NetTaskHandlerBaseForMars
{
	public UploadSessionKey(int cmd)
	{
		super(cmd);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject obj = new JSONObject();

		try {
			obj.put("cmd", NetworkDefine.RequestUploadSessionKey);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
		} catch (JSONException j) {
			// A failed put is only logged, and GetPostData still receives the object with whatever
			// fields were set before the failure.
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

		return GetPostData(obj);
	}

	@Override
	public void OnNetReply()
	{
		try {
			JSONObject cb = GetReplyEntry("0");
			ServiceReplyResolver.StatusResolve(cb);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
}
