/*
 * Sends a login request built from four caller-supplied arguments, decrypts the reply and, on a
 * reply of type 47, stores the returned access token, session and pass key in LoginMgr. It then
 * decides what the UI does next. The bound-platform value in the reply decides whether a Facebook
 * permission request replaces the normal success path. Otherwise the pending after-login action,
 * the new-account state or the default success message drives the view. Network and response-code
 * errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByHashedAccountIdHandler extends NetTaskHandlerBaseForMars {

	/**
	 * 回覆內容
	 * */
	
	String replyType = null;
	
	/**
	 * These fields are filled only by ReplyDataHandler from a reply of type 47. The anonymous
	 * dialog handler reads replyToken, replySession and replyPassKey later, when the user cancels.
	 */
	String replyToken = null;
	
	String replySession = null;
	
	String replyPassKey = null;
	
	private boolean _showSuccessOnce = false;
	
	public LoginByHashedAccountIdHandler(int taskId) {
		super(taskId);
	}

	@Override
    public String GetTransmitData() {
		
		// args must hold at least four entries. The first is sent under the key "session" and the
		// next two under "0" and "1".
		String Did = args[0];
		String Aid = args[1];
		String Pid = args[2];
		String pwd_version = args[3];
		
		JSONObject Obj = new JSONObject();
		
		try {
			
			// If building fails with a JSONException, the partly filled Obj is still passed to
			// GetPostData.
			Obj.put("cmd", NetworkDefine.LOGINBYHASHEDACCOUNTID);
			Obj.put("session", Did);
			Obj.put("0", Aid);
			Obj.put("1", Pid);
			Obj.put("pwd_version", pwd_version);
			Obj.put("os", 1);
			Obj.put("version", MarsDefine.VERSION);
			
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
		
		return GetPostData(Obj);
	}

	@Override
    public void OnNetReply() {
		// resData is overwritten with its decrypted form before it is parsed.
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData received");
		// ReplyDataHandler catches its own JSONException, so the session-key upload and the
		// telephone-verify request below run after every reply, including error replies.
		ReplyDataHandler(resData);
		
		//Extra Check : upload the session key after login by hashed account ID
		DSSManager.Instance().RequestUploadSessionKey();
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
		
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
			
			// Only the first entry, key "0" under "SVRCB", is read. A missing key throws
			// JSONException, which the catch at the end handles.
			JSONObject Obj0 = (new JSONObject(Res)).getJSONObject("SVRCB").getJSONObject("0");
			replyType = Obj0.getString("reply");
			
			if(Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY){
				ServiceReplyResolver.ErrorResolve(Obj0);
			}else{
				if(Integer.parseInt(replyType) != 47){
					UjLog.LogErr("Unexpected Cmd:" + Integer.toString(47));
				}else{
					// getString throws JSONException when a key is absent, so a reply lacking "0",
					// "1" or "2" ends in the catch before LoginMgr is touched.
					replyToken = Obj0.getString("0");
					replySession = Obj0.getString("1");
					replyPassKey = Obj0.getString("2");
					
					if(replyToken == null || replySession == null || replyPassKey == null){
						UjLog.LogInfo(" Login by Hashed Acount Fail");
					}else{
						LoginMgr.Instance().SetAccessToken(replyToken);
						LoginMgr.Instance().SetLoginSession(replySession);
						LoginMgr.Instance().SetPassKey(replyPassKey);
						UjLog.LogInfo(" Login by Hashed Acount Success");

						// An empty bound-platform value resets both stored UIDs to empty before
						// the platform is recorded.
						String bindPlatform = Obj0.getString("3");
						if(bindPlatform == null) {bindPlatform = "";}
						if(bindPlatform.equals("")){
							LoginMgr.Instance().SetUJUID("");
							LoginMgr.Instance().SetSysPribevanUID("");
						}
						LoginMgr.Instance().SetBindPlatform(bindPlatform);

						//Do Facebook Double Login if is needed.
						if(FacebookPlugin.Instance().GetDoubleLogin() && bindPlatform.equals("_UJ_FB_")){
							// In the Facebook double-login case nothing is sent to MarsMain here.
							// The login view is closed only if it is showing, and the permission
							// request takes over.
							if(LoginMgr.Instance().IsLoginUI())
								ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MSG_CLOSE, null);
							FacebookPlugin.Instance().RequestExtendedPermission(FacebookPlugin.PERMISSION_READ, new String[]{"public_profile"}, true);
						}
						else{
							
							//For Normal Process Show Success
							if (LoginMgr.Instance().IsLoginUI()) {
								
								// A pending after-login action takes priority over the new-account
								// and default paths.
								if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
									
									switch (LoginMgr.Instance().GetActionAfterLogin()) {
									case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD:{
										//Show Default Success Message
										UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
										
										// Confirm switches to frame 105 without reporting success.
										// Only Cancel sends the stored token, session and pass key
										// to MarsMain and closes the view.
										UjAlertDialog.Event event = new UjAlertDialog.Event() {
											
											@Override
											public void OnConfirm() {
												ViewMgr.Instance().SwitchFrame(105);
											}
											
											@Override
											public void OnCancel() {
												
												//Send Success to Mars Main
												MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{replyToken, replySession, replyPassKey});
												
												ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MSG_CLOSE, null);
												
											}
										};
										
										UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailkmodifiypasswordnow"), event);
									}
									break;
																	
									case ACTION_MODIFY_QUICKACCOUNT_PASSWORD:{
										// The stored one-click password is passed to the
										// modify-quick-password frame together with FRAME_QUICK.
										ViewMgr.Instance().SwitchFrame(ViewMgr.FRAME_MODIFY_QUICK_PASSWORD,false,true,new Object[]{ViewMgr.FRAME_QUICK,LoginMgr.Instance().GetOneClickPassword()});
									}
									break;

									case ACTION_MODIFY_MOBILEMAIL_PASSWORD:{
										ViewMgr.Instance().SwitchFrame(105,false,true,new Object[]{1121});
									}
									break;
										
									case ACTION_BINDFACEBOOK:{
										LoginMgr.Instance().BindByPribevanFacebook();
									}
									break;

									default:
										break;
									}
									
									// The action is reset after any case, including one that falls
									// to default, so it runs for one login only.
									LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
								}
								else if(LoginMgr.Instance().IsNewAccount() == true && LoginMgr.Instance().IsBindAnyPlatform() == false && LoginMgr.ShowSuccessFrame){
									ViewMgr.Instance().SwitchFrame(ViewMgr.FRAME_SUCCESS);
									LoginMgr.DoScreenshot = true;
								}
								else{
									//Send Success to Mars Main
									MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{replyToken, replySession, replyPassKey});
									//Show Default Success Message
									UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));

									ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MSG_CLOSE, null);
								}
								
							}
							else{
								//Send Success to Mars Main
								MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{replyToken, replySession, replyPassKey});
								//Show Default Success Message
								UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
							}
							
						}
						
					}
				}

			}
			
		} catch (JSONException j) {
			// Parse errors are only logged, and any reply fields set before the failure keep their
			// values.
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
	
}
