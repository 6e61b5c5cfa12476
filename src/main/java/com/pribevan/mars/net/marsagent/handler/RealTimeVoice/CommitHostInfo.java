/*
 * Sends host information to the server and reports whether the server accepted it. GetTransmitData
 * builds a HostInfoAction request with action 2 from args[0] (host ID) and args[1] (information).
 * OnNetReply decrypts the reply and checks SVRCB."1".status. On 0 it calls SaveTempInformation and
 * sends a result of "1"; on any other status it sends "0".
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

public class CommitHostInfo extends NetTaskHandlerBaseForMars
{

	public CommitHostInfo(int cmd)
	{
		super(cmd);
	}

	@Override
	public String GetTransmitData()
	{
		String hostID = args[0];
		String information = args[1];

		JSONObject obj = new JSONObject();

		try {
			obj.put("cmd", NetworkDefine.HostInfoAction);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("action", 2);
			obj.put("hostID", hostID);
			obj.put("information", information);
		} catch (JSONException j) {
			// On a JSON error the object is still posted with whatever fields were set before the
			// failure.
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

		return GetPostData(obj);
	}

	@Override
	public void OnNetReply()
	{
		// The decrypted text replaces the stored reply.
		resData = NetworkDefine.Decrypt_Reply(resData);

		try {
			JSONObject jsonObj = new JSONObject(resData);

			// 判斷status
			JSONObject cb = jsonObj.getJSONObject("SVRCB").getJSONObject("1");
			int status = Integer.parseInt(cb.getString("status"));
			if (status == 0)
			{
				// Saving the temporary information happens only after the server confirms with
				// status 0.
				HostInfoManager.Instance().SaveTempInformation();

				MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT, new String[]{"1"});
			}
			else
			{
				MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT, new String[]{"0"});
			}
		} catch (JSONException j) {
			// A malformed reply or a missing SVRCB, "1" or status key sends no result message.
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
