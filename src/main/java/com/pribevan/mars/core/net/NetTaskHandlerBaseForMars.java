package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A request to the Mars service: the JSON goes out QuHash-encrypted beside the protocol key.
 */
public abstract class NetTaskHandlerBaseForMars extends NetTaskHandlerBase
{
	public NetTaskHandlerBaseForMars(int type)
	{
		super(type);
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
