/*
 * Sends an image named by args[0], then parses the server's reply. It reads SVRCB."0" for a status
 * and a download key. The outcome is reported through MarsMain.SendMessage under the image message
 * upload result ID: {"0"} on failure, or {"1", largePath, smallPath} on success.
 */
package com.pribevan.mars.net.image_message_uploadagent.handler;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.image_message_uploadagent.ImageMessageUploadNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageUploadHandler extends NetTaskHandlerBase
{
	private static String JDKEY_DOWNLOADKEY = "downloadKey";

	public ImageMessageUploadHandler(int Type)
	{
		super(Type);
	}

	@Override
	public String GetTransmitData()
	{
		// The only work here is setting fileName from args[0], so args must hold at least one
		// element; the returned transmit text is empty.
		fileName = args[0];
		return "";
	}

	/**
	 * Network and response-code errors are ignored here, so no result message reaches the platform
	 * on those paths.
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

			JSONObject svrcb = root.getJSONObject(ImageMessageUploadNetworkAgent.JDKEY_SVRCB);
			JSONObject Obj0 = svrcb.getJSONObject("0");

			// status must be a numeric string; a parse failure throws NumberFormatException, which
			// the JSONException catch below does not handle.
			int status = Integer.parseInt(Obj0.getString("status"));
			// Any nonzero status counts as failure and ends processing before downloadKey is read.
			if (status != 0)
			{
				// 上傳失敗
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0"});
				return;
			}

			String keys = Obj0.getString(JDKEY_DOWNLOADKEY);
			UjLog.LogInfo(keys);

			// 依 / 切割
			// For example, "a/b/c" gives the large path "a/b/Lc" and the small one "a/b/Sc". Any
			// other segment count is reported as failure "0".
			String[] strArray = keys.split("/");
			if (strArray.length == 3)
			{
				// 組合成大圖(L)與小圖(S)路徑
				String largePath = strArray[0] + "/" + strArray[1] + "/L" + strArray[2];
				String smallPath = strArray[0] + "/" + strArray[1] + "/S" + strArray[2];
				// 上傳成功，回傳路徑
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"1", largePath, smallPath});
			}
			else
			{
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0"});
			}
		}
		catch (JSONException e)
		{
			// Malformed JSON is logged and reported as a failed upload.
			UjLog.LogErr(getClass().getSimpleName(), e);
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0"});
		}
	}
}
