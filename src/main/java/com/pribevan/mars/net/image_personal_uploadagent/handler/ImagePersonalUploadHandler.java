/*
 * Uploads a personal image. The file name and mix key are built from args and the logged-in player
 * ID, then the reply's SVRCB."0" status and download key are parsed. For the "RecentImage" key a
 * successful upload is stored in HostInfoManager. Any other key sends {"1", key} under the
 * personal upload result ID. Failures send {"0"}.
 */
package com.pribevan.mars.net.image_personal_uploadagent.handler;

import com.pribevan.mars.RealTimeVoice.HostInfoManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.image_personal_uploadagent.ImagePersonalUploadNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePersonalUploadHandler extends NetTaskHandlerBase
{
	private static String JDKEY_DOWNLOADKEY = "downloadKey";
	private String imageKey = "";
	private String mixKey = "";

	public ImagePersonalUploadHandler(int Type)
	{
		super(Type);
	}

	@Override
	public String GetTransmitData()
	{
		// args must hold [imageKey, serverID, characterID], and none may be null; the player ID
		// comes from LoginMgr at send time.
		imageKey = args[0];
		String playerID = LoginMgr.Instance().GetPlayerID();
		String serverID = args[1];
		String characterID = args[2];

		fileName = imageKey + "_" + playerID;
		mixKey = playerID;
		// Server and character are appended only when both are non-empty: imageKey "Avatar",
		// player "P1", server "S2", character "C3" gives fileName "Avatar_P1_S2_C3" and mixKey
		// "P1_S2_C3"; if either is empty, the result is "Avatar_P1" and "P1".
		if (serverID.equals("") == false && characterID.equals("") == false)
		{
			fileName = fileName + "_" + serverID + "_" + characterID;
			mixKey = mixKey + "_" + serverID + "_" + characterID;
		}
		return "";
	}

	/**
	 * Network and response-code errors are ignored, so no result message is sent on those paths.
	 */
	@Override
	public void OnNetError(String URL) {

	}

	@Override
	public void OnNetReply()
	{
		UjLog.LogInfo("Record Upload Reply => " + resData);
		ReplyDataHandler(resData);
	}

	@Override
	public void OnResponseCodeError(String URL, int ResponseCode) {

	}

	/**
	 * 處理上傳回覆資料
	 * @param ReplyData
	 */
	public void ReplyDataHandler(String ReplyData)
	{
		JSONObject root = null;

		try
		{
			// 將回覆字串轉為json格式
			root = new JSONObject(ReplyData);

			JSONObject svrcb = root.getJSONObject(ImagePersonalUploadNetworkAgent.JDKEY_SVRCB);
			JSONObject Obj0 = svrcb.getJSONObject("0");

			// status must be a numeric string; a parse failure throws NumberFormatException,
			// outside the JSONException catch below.
			int status = Integer.parseInt(Obj0.getString("status"));
			if (status != 0)
			{
				// 上傳失敗
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0"});
				return;
			}

			String key = Obj0.getString(JDKEY_DOWNLOADKEY);

			// 若是上傳最近的圖
			if(imageKey.equals("RecentImage"))
			{
				HostInfoManager.Instance().AddRecentImage(mixKey, key);
			}
			else
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"1", key});
		}
		catch (JSONException e)
		{
			// Malformed JSON is logged and reported as a failed upload.
			UjLog.LogErr(getClass().getSimpleName(), e);
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0"});
		}
	}
}
