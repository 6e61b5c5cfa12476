/*
 * Fetches a host's information from the server and forwards it to the platform. GetTransmitData
 * keeps the host ID in a field and posts a HostInfoAction request with action 1 and the version
 * parsed from args[1]. OnNetReply uses the version returned by the server to choose among three
 * outcomes. Version 0 creates an empty host entry. A non-zero version that has both "information"
 * and "recentImage" updates HostInfoManager; one that lacks either updates nothing. Each outcome
 * sends REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO.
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

public class RequestHostInfo extends NetTaskHandlerBaseForMars
{
	String _hostID = "";

	public RequestHostInfo(int cmd)
	{
		super(cmd);
	}

	@Override
	public String GetTransmitData()
	{
		_hostID = args[0];
		// A non-numeric args[1] throws NumberFormatException here, before any request is built.
		int version = Integer.parseInt(args[1]);

		JSONObject obj = new JSONObject();

		try
		{
			obj.put("cmd", NetworkDefine.HostInfoAction);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("action", 1);
			obj.put("hostID", _hostID);
			obj.put("version", version);
		}
		catch (JSONException j)
		{
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

		return GetPostData(obj);
	}

	@Override
	public void OnNetReply()
	{
		resData = NetworkDefine.Decrypt_Reply(resData);

		try
		{
			JSONObject jsonObj = new JSONObject(resData);
			UjLog.LogInfo(jsonObj.toString());

			// 判斷status
			JSONObject cb = jsonObj.getJSONObject("SVRCB").getJSONObject("1");
			// A non-zero status sends no message at all, so the platform receives nothing for a
			// failed lookup.
			int status = Integer.parseInt(cb.getString("status"));
			if (status == 0)
			{
				// This is the version in the reply, not the one that was sent.
				int version = cb.getInt("version");

				if (version == 0)
				{
					HostInfoManager.Instance().CreateEmtpyHostInfo(_hostID);

					MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
							new String[]{_hostID, version + ""});
				}
				else
				{
					// When either field is missing, only {hostID, version} is sent and the cache
					// is left as it was.
					if (!cb.has("information") || !cb.has("recentImage"))
					{
						MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
								new String[]{_hostID, version + ""});
					}
					else
					{
						String information = cb.getString("information");
						String recentImage = cb.getString("recentImage");

						HostInfoManager.Instance().UpdateHostInfo(_hostID, information, recentImage, version);

						// For example, version 3 with both fields sends {hostID, "3", information,
						// recentImage} after the cache update.
						MarsMain.Instance().SendMessage("10", RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
								new String[]{_hostID, version + "", information, recentImage});
					}
				}
			}
		} catch (JSONException j) {
			// A malformed reply or a missing key only logs and sends no message.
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
