/*
 * Asks the server to delete one recent image of a host and mirrors the deletion locally.
 * GetTransmitData stores the host ID and file name from args in fields and posts a HostInfoAction
 * request with action 3. OnNetReply reuses those fields, so GetTransmitData must run first on the
 * same instance. Only a status of 0 deletes the image through HostInfoManager; the result "1" or
 * "0" goes out through MarsMain.
 */
package com.pribevan.mars.net.marsagent.handler.RealTimeVoice;

import com.pribevan.mars.RealTimeVoice.HostInfoManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.RealTimeVoicePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteRecentImage extends NetTaskHandlerBaseForMars
{
	/**
	 * Both fields start empty and are filled in GetTransmitData, so a reply handled before that
	 * call would pass empty strings to the local delete.
	 */
	String _hostID = "";
	String _fileName = "";

	public DeleteRecentImage(int cmd)
	{
		super(cmd);
	}

	@Override
	public String GetTransmitData()
	{
		_hostID = args[0];
		_fileName = args[1];

		JSONObject obj = new JSONObject();

		try {
			obj.put("cmd", NetworkDefine.HostInfoAction);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("action", 3);
			obj.put("hostID", _hostID);
			obj.put("fileName", _fileName);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

		return GetPostData(obj);
	}

	@Override
	public void OnNetReply()
	{
		resData = NetworkDefine.Decrypt_Reply(resData);

		try {
			JSONObject jsonObj = new JSONObject(resData);
			// The whole decrypted reply is logged before its status is checked.
			UjLog.LogInfo(jsonObj.toString());

			// 判斷status
			JSONObject cb = jsonObj.getJSONObject("SVRCB").getJSONObject("1");
			int status = Integer.parseInt(cb.getString("status"));
			if (status != 0)
			{
				MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT, new String[]{"0"});
			}
			else
			{
				// The local copy is removed only after the server reports success, so a failed
				// request leaves the cached image in place.
				HostInfoManager.Instance().DeleteRecentImage(_hostID, _fileName);
				MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT, new String[]{"1"});
			}
		} catch (JSONException j) {
			// A parse failure sends neither result.
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}

	@Override
	public void OnNetError(final String resData)
	{

	}

	@Override
	public void OnResponseCodeError(final String resData, int responseCode)
	{

	}
}
