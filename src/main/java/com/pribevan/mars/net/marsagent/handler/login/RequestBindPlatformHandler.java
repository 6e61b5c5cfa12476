/*
 * Binds a platform account to the logged-in player. The four arguments are joined with commas into
 * one "data" field, sent with the current session. The decrypted reply's SVRCB entries are scanned
 * for the bind reply, and a nonzero status goes to ServiceReplyResolver. Otherwise the returned
 * account and player IDs are compared with LoginMgr and the UID is stored. Then either a Facebook
 * permission request or a bind-success message to MarsMain follows.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/** 請求綁定平台帳號  Service : 36*/
public class RequestBindPlatformHandler extends NetTaskHandlerBaseForMars{
	
	public RequestBindPlatformHandler(int taskId) {
		super(taskId);
	}
	
	
	@Override
    public String GetTransmitData() {
		
		String DeviceID = args[0];
		String PlatformID = args[1];
		String Option = args[2];
		String Token = args[3];
		
		JSONObject Obj = new JSONObject();
		
		try {
			Obj.put("cmd", NetworkDefine.REQUESTBINDPLATFORM);
			Obj.put("session", LoginMgr.Instance().GetLoginSession());
			// Example: args "a", "b", "c", "d" are sent as "a,b,c,d".
			Obj.put("data", DeviceID + "," + PlatformID + "," + Option + "," + Token);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
		
		return GetPostData(Obj);
	}

	@Override
    public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData : " + resData);
		ReplyDataHandler(resData);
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
			
			JSONObject svrcb = (new JSONObject(Res)).getJSONObject("SVRCB");
			boolean exit = false;
			int index = 0;
			while(exit == false){
				if(svrcb.has(Integer.toString(index))){
					
					JSONObject entry = svrcb.getJSONObject(Integer.toString(index));
					
					if(entry.getInt("reply") == NetworkDefine.REQUESTBINDPLATFORM_REPLY){

						int status = Integer.parseInt(entry.getString("status"));
						if(status != 0){
							ServiceReplyResolver.StatusResolve(entry);
							return;
						}
						// A mismatch is only logged, and processing continues as if the IDs
						// matched.
						if(LoginMgr.Instance().GetAccountID().equals(entry.getString("0")) == false)
							UjLog.LogErr("AccountId not match");
						
						if(LoginMgr.Instance().GetPlayerID().equals(entry.getString("1")) == false)
							UjLog.LogErr("PlayerId not match");
						
						// The success toast appears before the Facebook branch, so it shows in
						// both outcomes.
						UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));
						
						int BindPlatformId = entry.getInt("2");
						int NeedRestart = entry.getInt("3");
						// The UID from "4" is stored in both the current and the Sys fields.
						LoginMgr.Instance().SetUJUID(entry.getString("4"));
						LoginMgr.Instance().SetSysPribevanUID(entry.getString("4"));

						//Do Facebook Double Login if is needed.
						if(FacebookPlugin.Instance().GetDoubleLogin() && BindPlatformId == 16){
							// For platform 16 with double login on, no bind-success message is
							// sent, and the return skips the closing log.
							FacebookPlugin.Instance().RequestExtendedPermission(FacebookPlugin.PERMISSION_READ, new String[]{"public_profile"});
							return;
						}
						else{
							MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(BindPlatformId)});
						}

						UjLog.LogInfo("Platform " + BindPlatformId + " Is Bind, need restart? " + NeedRestart);
						exit = true;
					}else{
						index++;
					}
				}//end if
				else{
					exit = true;
				}
			}//end while
			
		}catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
	
}
