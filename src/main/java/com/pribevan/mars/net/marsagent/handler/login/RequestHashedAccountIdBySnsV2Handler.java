/*
 * Asks the server for the account and player behind a platform token, packing the device ID,
 * platform ID and token into the session string. ReplyDataHandler stores the returned IDs,
 * new-account flag, optional one-click password, UID and password version in LoginMgr, in both the
 * current and the Sys fields. It also records the service URL used. OnNetReply then calls
 * LoginMgr.LoginByHashAccountId only when the parsed status was 0.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdBySnsV2Handler extends NetTaskHandlerBaseForMars {

	/**
	 * 回覆內容
	 * */
	
	String platformID = null;
	String replyType = null;
	/**
	 * Starts at -1 so that a reply whose status was never parsed does not count as success.
	 */
	private int status = -1;
	
	public RequestHashedAccountIdBySnsV2Handler(int taskId) {
		super(taskId);
	}

	@Override
    public String GetTransmitData() {
		
		String Did = args[0];
		String PlatformId = args[1];
		String Token = args[2];
		
		JSONObject obj = new JSONObject();
		
		try {
			
			obj.put("cmd", NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2);
			// Example: Did "d", PlatformId "p" and Token "t" give "d,p,1,NOREGID,t". The third and
			// fourth fields are fixed.
			obj.put("session", Did + "," + PlatformId + ",1,NOREGID," + Token);
			
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
		
		return GetPostData(obj);
	}

	@Override
    public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData received");
		ReplyDataHandler(resData);
		// status is written by ReplyDataHandler only when the reply is not 56; until then it is -1,
		// so an error reply or an unreadable one starts no login.
		if(status == 0){
			LoginMgr.Instance().LoginByHashAccountId();
		}
	}

	@Override
    public void OnNetError(String url) {

    }

	@Override
    public void OnResponseCodeError(String url, int rescode){

	}

	
	/**
	 * 處理回覆內容
	 */
	public void ReplyDataHandler(String Res){
		try{

			JSONObject Obj0 = (new JSONObject(Res)).getJSONObject("SVRCB").getJSONObject("0");
			replyType = Obj0.getString("reply");
			
			if(Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY){
				ServiceReplyResolver.ErrorResolve(Obj0);
			}else{
					// status is stored before it is checked, so a nonzero value both triggers
					// StatusResolve and keeps OnNetReply from logging in.
					status = Integer.parseInt(Obj0.getString("status"));
					if(status != 0){
						ServiceReplyResolver.StatusResolve(Obj0);
					}
					else{
						LoginMgr.Instance().SetAccountID(Obj0.getString("0"));
						LoginMgr.Instance().SetPlayerID(Obj0.getString("1"));  
						LoginMgr.Instance().SetIsNewAccount(Obj0.getString("2"));
						
						// A missing "3" throws before this test. The empty-string check keeps the
						// current one-click password when the server returns an empty one.
						if(Obj0.getString("3") != null && Obj0.getString("3").equals("") == false){
							LoginMgr.Instance().SetOneClickPassword(Obj0.getString("3"));
						}
						LoginMgr.Instance().SetUJUID(Obj0.getString("4"));
						platformID = Obj0.getString("platformId");
						

						// Records NetworkDefine.URL_MARS_SERVICE as the URL this login came from.
						LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
						LoginMgr.Instance().SetSysAccount(Obj0.getString("0"));
						LoginMgr.Instance().SetSysPlayerID(Obj0.getString("1"));
						LoginMgr.Instance().SetSysPribevanUID(Obj0.getString("4"));
						
						//Update Password Version immediately if it is present
						if(Obj0.has("5")) {
							LoginMgr.Instance().SetPasswordVersion(Obj0.getString("5"));
							LoginMgr.Instance().SetSysPasswordVersion(Obj0.getString("5"));
						}
						
						UjLog.LogInfo("Reply_AccountID : "+ LoginMgr.Instance().AccountID());
						UjLog.LogInfo("Reply_PlayerID : "+ LoginMgr.Instance().PlayerID());
						UjLog.LogInfo("OneClick Password received");
						UjLog.LogInfo("isNewAccount : "+ LoginMgr.Instance().IsNewAccount());
					} 

			}
			
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
	
}
