package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A request to the Mars service: the JSON goes out QuHash-encrypted beside the protocol key. A
 * request that the service did not answer is logged; a handler that must tell more overrides that.
 */
public abstract class NetTaskHandlerBaseForMars extends NetTaskHandlerBase
{
	public NetTaskHandlerBaseForMars(int type)
	{
		super(type);
	}

	@Override
	public void OnNetError(String URL)
	{
		UjLog.LogWarn(getClass().getSimpleName() + ": " + URL + " not reached");
	}

	@Override
	public void OnResponseCodeError(String URL, int ResponseCode)
	{
		UjLog.LogWarn(getClass().getSimpleName() + ": " + URL + " answered " + ResponseCode);
	}

	/**
	 * Decrypts the reply and gives its SVRCB entry of that index.
	 */
	protected JSONObject GetReplyEntry(String index) throws JSONException
	{
		resData = NetworkDefine.Decrypt_Reply(resData);
		return new JSONObject(resData).getJSONObject("SVRCB").getJSONObject(index);
	}

	protected String GetPostData(JSONObject obj)
	{
		try
		{
			return "key=" + URLEncoder.encode(NetworkDefine.En_ProtoString(), "UTF-8")
					+ "&data=" + URLEncoder.encode(NetworkDefine.En_EncryptString(obj.toString()), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
			return "";
		}
	}
}
