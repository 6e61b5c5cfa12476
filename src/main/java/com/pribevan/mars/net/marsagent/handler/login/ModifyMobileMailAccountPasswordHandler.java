/*
 * Sends a request to change a mobile-mail account password under the current login session, then
 * scans the decrypted reply's SVRCB entries for the modify-password reply. A nonzero status is
 * handed to ServiceReplyResolver. Otherwise the reply code goes to MobileMailErrorResolver. On
 * success a toast is shown, and while the login UI is open a confirm-only dialog clears login info
 * and switches to frame 102 with the stored mobile-mail account. Network and response-code errors
 * are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MobileMailErrorResolver;
import com.pribevan.mars.net.marsagent.MobileMailPlatformCode;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMobileMailAccountPasswordHandler extends NetTaskHandlerBaseForMars {

	/**
	 * Starts as an empty string and is set only in GetTransmitData.
	 */
	private String UJAccount = "";
	
	public ModifyMobileMailAccountPasswordHandler(int taskId) {
		super(taskId);
	}

	/**
	 * args[0] is not sent. args[1..3] are the account, the old password and the new
	 * password; the account is kept in UJAccount.
	 */
	@Override
	public String GetTransmitData() {
		
		UJAccount = args[1];
		String UJPassword = args[2];
		String UJNewPassword = args[3];
		
		UjLog.LogInfo("UJAccount : " + UJAccount);
		JSONObject obj = new JSONObject();
		try {

			obj.put("cmd", NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD);
			// The session is read from LoginMgr when the request is built, not taken from args.
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("mobilemailaccount", UJAccount);
			obj.put("mobilemailpassword", UJPassword);// old password
			obj.put("newmobilemailpassword", UJNewPassword);
		} catch (JSONException j) {
			// Build errors are printed, and the partly filled object is still posted.
			j.printStackTrace();
		}
		return GetPostData(obj);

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
	public void OnResponseCodeError(String url, int rescode) {

	}

	public void ReplyDataHandler(String Res) {

		// code stays empty when no matching entry exists or parsing fails, and the final log then
		// shows it empty.
		String code = "";
		String msg = "";

		try {
			JSONObject svrcb = (new JSONObject(Res))
					.getJSONObject("SVRCB");

			// Entries are read from key "0" upward until the first missing index, stopping at the
			// first entry whose reply matches. Example: with keys "0" and "1" and the match at
			// "1", two entries are read; with keys "0" and "2", the scan stops after "0".
			boolean exit = false;
			int index = 0;
			while (!exit) {
				if (svrcb.has(Integer.toString(index))) {

					JSONObject entry = svrcb.getJSONObject(Integer.toString(index));

					if (entry.getInt("reply") == NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY) {
						
						int status = Integer.parseInt(entry.getString("status"));
						if (status != 0) {
							ServiceReplyResolver.StatusResolve(entry);
							// Returning here skips the closing reply-code logs.
							return;
						}

						code = entry.getString("code");

						// Check Modify result and deliver error type if result
						// is not success
						MobileMailErrorResolver.DoResolve(
								MobileMailPlatform.MODIFY_PASSWORD, code);

						// DoResolve has already run for every code, so only the success case needs
						// handling here.
						if (code.equals(MobileMailPlatformCode.SUCCESS)) {
							UjLog.LogInfo(UjTools
									.GetStringResource("MailAPI_PasswordModifySuccess"));
							UjTools.SafeToast(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
							
							if (LoginMgr.Instance().IsLoginUI()) {
								
								UjAlertDialog.Event _event = new UjAlertDialog.Event() {
									
									@Override
									public void OnConfirm() {
										// The account is read before ClearMarsInfoForLogin, so it
										// is still available to pass to frame 102 after the clear.
										String temp_data = LoginMgr.Instance().GetMobileMailAccount();
										LoginMgr.Instance().ClearMarsInfoForLogin();
										ViewMgr.Instance().SwitchFrame(102, false, true, new Object[]{-1, temp_data});	
									}
									
									@Override
									public void OnCancel() {
										
									}
								};
								
								UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailmodifiedrelogin"), _event, UjAlertDialog.Type.ConfirmOnly);
								
							}
						}

						exit = true;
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
			j.printStackTrace();
		}

		UjLog.LogInfo("API Reply Code : " + code);
		UjLog.LogInfo("API Reply msg : " + msg);

	}

}
