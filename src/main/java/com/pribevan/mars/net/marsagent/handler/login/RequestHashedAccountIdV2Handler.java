/*
 * Sends a login request with a device session and a force-login flag, then reads the decrypted
 * reply and stores the returned one-click account details in LoginMgr. GetTransmitData builds the
 * JSON request from args. OnNetReply decrypts the reply, passes it to ReplyDataHandler, then calls
 * LoginMgr.LoginByHashAccountId. That last call happens whether or not the reply held usable
 * account data.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdV2Handler extends NetTaskHandlerBaseForMars
{
	int status;
	String platformID = null;
	String replyType = null;
	private String replyToken = null;
	String secret = null;

	public RequestHashedAccountIdV2Handler(int requestID)
	{
		super(requestID);
	}
	
	@Override
	public String GetTransmitData()
	{
		// args[0] is sent as "session" and args[1] as "f", so the caller must supply at least two
		// arguments or the array access throws.
		String Did = args[0];
		String ForceLogin = args[1];
		
		JSONObject obj = new JSONObject();
		
		try
		{
			obj.put("cmd", NetworkDefine.REQUESTHASHEDACCOUNTIDV2);			
			obj.put("session", Did);
			obj.put("f", ForceLogin);
			obj.put("os", 1);
			obj.put("regid", "NOREGID");
		}
		catch(JSONException j)
		{
			// If put fails, the exception is logged and the partly built object is still posted.
			UjLog.LogErr(this.getClass().getSimpleName(), j);
		}
		
		return GetPostData(obj);
	}
	
	@Override
	public void OnNetReply()
	{
		// The reply is decrypted in place, so from here on resData holds plaintext for
		// ReplyDataHandler. It holds the one-click password, so it is not logged.
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData received");
		
		ReplyDataHandler(resData);
		
		// This runs even when ReplyDataHandler met a service error, a nonzero status, a wrong
		// platform or a parse failure, so it sees no account values from this reply in those
		// cases.
		LoginMgr.Instance().LoginByHashAccountId();
	}
	
	@Override
	public void OnNetError(String errmsg)
	{
		
	}
	
	@Override
    public void OnResponseCodeError(String errmsg, int rescode)
	{
		
	}
	
	public void ReplyDataHandler(String Res)
	{
		try
		{
			// The payload is the "0" entry under "SVRCB"; if either key is missing, a
			// JSONException is caught below and nothing is stored.
			JSONObject Obj0 = new JSONObject(Res).getJSONObject("SVRCB").getJSONObject("0");
			replyType = Obj0.getString("reply");
			
			// "reply" is a numeric string; a non-numeric value throws NumberFormatException, which
			// the JSONException handler below does not catch.
			if(Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY)	
			{
				ServiceReplyResolver.ErrorResolve(Obj0);
			}
			else
			{
				status = Integer.parseInt(Obj0.getString("status"));
				
				if(status != 0)
				{
					ServiceReplyResolver.StatusResolve(Obj0);
				}
				else
				{
					platformID = Obj0.getString("platformId");
					
					// 9 = one-click platform
					if(Integer.parseInt(platformID) != 9)
					{
						UjLog.LogErr("NG... platform is not onclick (platformID = " + platformID + ")");
					}
					else
					{
						// Keys "0" to "3" give account ID, player ID, new-account flag and
						// one-click password; account and player also fill the Sys fields, and the
						// Sys UID is set empty.
						LoginMgr.Instance().SetAccountID(Obj0.getString("0"));
						LoginMgr.Instance().SetPlayerID(Obj0.getString("1"));
						LoginMgr.Instance().SetIsNewAccount(Obj0.getString("2"));
						LoginMgr.Instance().SetOneClickPassword(Obj0.getString("3"));
						LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
						LoginMgr.Instance().SetSysAccount(Obj0.getString("0"));
						LoginMgr.Instance().SetSysPlayerID(Obj0.getString("1"));
						LoginMgr.Instance().SetSysPribevanUID("");
						// Key "4", the password version, is optional; when present it sets both
						// the normal and the Sys version.
						if(Obj0.has("4")){
							LoginMgr.Instance().SetPasswordVersion(Obj0.getString("4"));
							LoginMgr.Instance().SetSysPasswordVersion(Obj0.getString("4"));
						}
						UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
						UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
						UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
						
						// The flag is only ever set to true here, never cleared for an existing
						// account.
						if(LoginMgr.Instance().IsNewAccount())
							LoginMgr.ShowSuccessFrame = true;
						
						UjLog.LogInfo("OneClick Password received");
					}
				}
			}
		}
		catch(JSONException j)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), j);
		}
	}
}
