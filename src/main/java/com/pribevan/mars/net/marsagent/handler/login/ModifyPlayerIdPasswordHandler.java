/*
 * Sends a player-ID password change with the old, new and confirmation passwords and the current
 * login session, then looks through the decrypted reply's SVRCB entries for the matching reply. On
 * a zero status it updates the stored password version if present, clears the one-click password
 * and reports the new password to MarsMain. In the login UI it then moves to the quick frame or
 * the success frame, depending on ShowSuccessFrame. A nonzero status goes to ServiceReplyResolver
 * instead.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPlayerIdPasswordHandler extends NetTaskHandlerBaseForMars {

	public ModifyPlayerIdPasswordHandler(int taskId) {
		super(taskId);
	}

	@Override
    public String GetTransmitData() {

		// args must hold three entries. The new and confirmation passwords are sent as given, with
		// no comparison here.
		String oldpassword = args[0];
		String password = args[1];
		String confirmpassword = args[2];

		JSONObject obj = new JSONObject();
		try {

			obj.put("cmd", NetworkDefine.MODIFYPLAYERIDPASSWORD);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("oldpassword", oldpassword);
			obj.put("password", password);
			obj.put("confirmPassword", confirmpassword);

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
	public void ReplyDataHandler(String Res) {
		try {

			JSONObject svrcb = (new JSONObject(Res))
					.getJSONObject("SVRCB");
			boolean exit = false;
			int index = 0;
			// Keys are read from "0" upward until one is missing or a matching reply is handled.
			while (!exit) {
				if (svrcb.has(Integer.toString(index))) {

					JSONObject entry = svrcb.getJSONObject(Integer
							.toString(index));

					if (entry.getInt("reply") == NetworkDefine.MODIFYPLAYERIDPASSWORD_REPLY) {
						
						int status = Integer.parseInt(entry.getString("status"));
						if (status != 0) {
							ServiceReplyResolver.StatusResolve(entry);
							return;
						}
						
						if (entry.has("password")) {
							UjLog.LogInfo("new Password received");
							
							UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
							
							// If the entry has no "password" key, the getString inside the
							// MarsMain call below throws into the catch. By then the version
							// update and the one-click clear have already run.
							exit = true;
						}

						//Update Password Version immediately if it is present
						if(entry.has("pwd_version")) {
							// Both the current and the Sys copies of the password version get the
							// same value.
							LoginMgr.Instance().SetPasswordVersion(entry.getString("pwd_version"));
							LoginMgr.Instance().SetSysPasswordVersion(entry.getString("pwd_version"));
						}
						
						// Cleared on every zero-status reply, before the success message is sent.
						LoginMgr.Instance().SetOneClickPassword("");
						// status is always 0 at this point, so MarsMain receives "0" followed by
						// the new password.
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS, new String[]{Integer.toString(status), entry.getString("password")});

						if (LoginMgr.Instance().IsLoginUI())
						{
							if (!LoginMgr.ShowSuccessFrame) {
								ViewMgr.Instance().SwitchFrame(ViewMgr.FRAME_QUICK);
							}
							else{
								LoginMgr.DoScreenshot = true;
								// The success frame receives FRAME_MODIFY_QUICK_PASSWORD and the
								// new password as its arguments.
								ViewMgr.Instance().SwitchFrame(ViewMgr.FRAME_SUCCESS,false,true,new Object[]{ViewMgr.FRAME_MODIFY_QUICK_PASSWORD,entry.getString("password")});
							}
						}
					}
					else {
						index++;
					}
				}// end if
				else {
					exit = true;
				}
			}// end while

		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

	}
}
