/*
 * Turns error replies from the server into user feedback and platform messages through two static
 * entry points that share no state. ErrorResolve checks that the "reply" value is the
 * service-error reply. It then reads a numeric code from key "0", shows a toast and logs a
 * localized string for that code, and forwards the raw code through MarsMain as
 * MARS_PLATFORM_MSG_ERROR. Code 32 is the exception: it reports a password change instead and may
 * first show a dialog. StatusResolve reads "status", treats 0 as success, and handles every other
 * status the same way, with a nested platform code for 41004.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceReplyResolver 
{
	/**
	 * Expects a reply object carrying "reply" and, for service errors, key "0" (plus key "1" for
	 * codes 21 and 28); every value is read as a string and parsed.
	 */
	public static void ErrorResolve(JSONObject jsonObject)
	{
		try {
			// A missing key throws JSONException, which is caught below and prints a stack trace;
			// a non-numeric value throws NumberFormatException, which that catch does not cover.
			int reply = Integer.parseInt(jsonObject.getString("reply"));
			
			if(reply == NetworkDefine.SERVICEERROR_REPLY)
			{
				// The unparsed string is kept because it is what goes into the outgoing message
				// arrays.
				String error_Code_String = jsonObject.getString("0");
				int error_Code = Integer.parseInt(error_Code_String);
				
				if (error_Code == 21)
				{
					// If key "1" is absent here or in the code 28 branch, JSONException jumps to
					// the catch, so no MSG_ERROR message is sent for that reply.
					String error_String = jsonObject.getString("1");
					UjLog.LogErr("Server表格錯誤 : " + error_String);
				}
				else if (error_Code == 23)
				{
					UjTools.SafeToast(UjTools.GetStringResource("PlayerIdInvalid"));
					UjLog.LogErr(UjTools.GetStringResource("PlayerIdInvalid"));
				}
				else if (error_Code == 24)
				{
					// ID must in ID Format
					UjTools.SafeToast(UjTools.GetStringResource("PlayerIdFormError"));
					UjLog.LogErr(UjTools.GetStringResource("PlayerIdFormError"));
				}
				else if (error_Code == 22)
				{
					// Check ID Error
					UjTools.SafeToast(UjTools.GetStringResource("PlayerIdNotFound"));
					UjLog.LogErr(UjTools.GetStringResource("PlayerIdNotFound"));
				}
				else if (error_Code == 12)
				{
					// Session time out
					UjTools.SafeToast(UjTools.GetStringResource("SessionTimeOut"));
					UjLog.LogErr(UjTools.GetStringResource("SessionTimeOut"));
				}
				else if (error_Code == 20)
				{
					// Server In Maintain Error
					UjTools.SafeToast(UjTools.GetStringResource("ServerInMaintain"));
					UjLog.LogErr(UjTools.GetStringResource("ServerInMaintain"));
				}
				else if (error_Code == 28)
				{
					// Redis Auth Error
					String error_String = jsonObject.getString("1");
					UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError"));
					UjLog.LogErr(UjTools.GetStringResource("RedisAuthError") + " : " + error_String);
				}
				else if (error_Code == 30)
				{
					// Version not match
					UjTools.SafeToast(UjTools.GetStringResource("VersionNotMatch"));
					UjLog.LogErr(UjTools.GetStringResource("VersionNotMatch"));
				}
				else if (error_Code == 17)
				{
					UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
					UjLog.LogErr(UjTools.GetStringResource("IllegalSession"));
				}
				else if (error_Code == 19)
				{
					UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
					UjLog.LogErr(UjTools.GetStringResource("IllegalPasskey"));
				}
				else if (error_Code == 32)
				{
					// 密码与版本不符
					UjTools.SafeToast(UjTools.GetStringResource("PasswordVersionErr"));
					UjLog.LogErr(UjTools.GetStringResource("PasswordVersionErr"));

					// At the login UI the password-change message is delayed until the user
					// confirms the dialog; the return stops the generic MSG_ERROR below from also
					// being sent.
					if (LoginMgr.Instance().IsLoginUI())
					{
						UjAlertDialog.Event event = new UjAlertDialog.Event()
						{
							@Override
							public void OnConfirm()
							{
								String temp_data ="";
								
								// The account is read before ClearMarsInfoForLogin runs, so the
								// frame receives the value from before the clear: a mail-bound
								// account goes to frame 102 with the mail account, any other to
								// frame 114 with the player ID, each with -1 as the first value.
								if(MobileMailPlatform.IsBindEmail()) {
									temp_data = LoginMgr.Instance().GetMobileMailAccount();
									LoginMgr.Instance().ClearMarsInfoForLogin();
									ViewMgr.Instance().SwitchFrame(102, false, true, new Object[]{-1, temp_data});
								}else{
									temp_data = LoginMgr.Instance().GetPlayerID();
									LoginMgr.Instance().ClearMarsInfoForLogin();
									ViewMgr.Instance().SwitchFrame(114, false, true, new Object[]{-1, temp_data});
								}
								
								MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[]{error_Code_String});
							}
							
							@Override
							public void OnCancel()
							{
								
							}
						};
						
						UjAlertDialog.Instance().Create(UjTools.GetStringResource("PasswordVersionErr"), event, UjAlertDialog.Type.ConfirmOnly);
						return;
					}
					
					// Outside the login UI no dialog is shown and the message is sent at once.
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[]{error_Code_String});
					return;
				}
				else
				{
					// Covers every unlisted code; for example, code 99 shows the UnResolvedError
					// text followed by "99", then the line below sends {"99"}.
					UjTools.SafeToast(UjTools.GetStringResource("UnResolvedError") + Integer.toString(error_Code));
					UjLog.LogErr(UjTools.GetStringResource("UnResolvedError") + Integer.toString(error_Code));
				}
				
				// Reached by every code except 32.
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{error_Code_String});
			}
			else
			{
				// Any other reply value is only logged and sends no message.
				UjLog.LogInfo("reply id : " + Integer.toString(reply) + " is Run in error handler... NG!!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects "status" as a numeric string; any exception, including a missing key or non-numeric
	 * value, is caught and only printed, so no message follows.
	 */
	public static void StatusResolve(JSONObject jsonObject)
	{
		try
		{
			int status = Integer.parseInt(jsonObject.getString("status"));
			int code;
			
			// Success sends nothing.
			if(status == 0)
				return;
			
			else if (status == 41001)
			{
				UjLog.LogErr("STATUS_INPUT_PARAMS_ERROR (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AccountIdFormError"));
			}
			else if (status == 41002)
			{
				UjLog.LogErr("STATUS_PARAM_COUNT_ERROR (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AccountIdCountError"));
			}
			else if (status == 41003)
			{
				UjLog.LogErr("STATUS_GET_ACCOUNT_ID_FAIL (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AccountIdInvalid"));
			}
			else if (status == 41004)
			{
				UjLog.LogErr("STATUS_GET_PLATFORM_MGR_EXCEPTION (code = " + status + ")");
				// Only this branch reads "platformErrorCode". Cases 1 to 5 each send {status,
				// code} and return, so the single-value message at the end is skipped; for
				// example, code 2 sends {"41004", "2"}. The default case only logs and sends no
				// message at all.
				code = Integer.parseInt(jsonObject.getString("platformErrorCode"));
				
				switch(code)
				{
					case 1:
						UjLog.LogErr("STATUS_GET_PASSWORD_ENTITY_FAIL (code = " + code + ")");
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(code)});
						UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
						return;
				
					case 2:
						UjLog.LogErr("STATUS_CHECK_PASSWORD_FAIL (code = " + code + ")");
						UjTools.SafeToast(UjTools.GetStringResource("AccountPasswordError"));
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(code)});
						return;
					
					case 3:
						UjLog.LogErr("STATUS_BLOCKED_TEMPORARILY (code = " + code + ")");
						UjTools.SafeToast(UjTools.GetStringResource("AccountBlocked"));
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(code)});
						return;
					
					case 4:
						UjLog.LogErr("STATUS_PARAM_ERROR (code = " + code + ")");
						UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(code)});
						return;
						
					case 5:
						UjLog.LogErr("STATUS_AUTH_FAIL (code = " + code + ")");
						UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(code)});
						return;
							
					default:
						UjLog.LogErr("STATUS_UNDEFINED_ERROR (code = " + code + ")");
						return;
				}
			}
			else if (status == 71001)
			{
				UjLog.LogErr("STATUS_PASSWORD_FORMAT_INVALID (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			}
			else if (status == 71002)
			{
				UjLog.LogErr("STATUS_PASSWORD_NOT_MATCH (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("PasswordNotMatch"));
			}
			else if (status == 71003)
			{
				UjLog.LogErr("STATUS_PASSWORD_IS_EMPTY (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("PasswordIsEmpty"));
			}
			else if(status == 71004){
				UjLog.LogErr("STATUS_PLAYER_ID_NOT_EXISTS (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
			}
			else if (status == 36001)
			{
				UjLog.LogErr("STATUS_INPUT_BIND_PARAMS_ERROR (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
			}
			else if (status == 36002)
			{
				UjLog.LogErr("STATUS_PARAM_BIND_COUNT_ERROR (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
			}
			else if (status == 36003)
			{
				UjLog.LogErr("STATUS_ALREADY_BIND (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AlreadyBind"));
			}
			else if (status == 36007)
			{
				UjLog.LogErr("STATUS_ALREADY_BIND_OTHER (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("AlreadyBindOther"));
			}
			else if (status == 36004)
			{
				UjLog.LogErr("STATUS_UNKNOWN_BIND_OPTION (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + status);
			}
			else if (status == 36005)
			{
				UjLog.LogErr("STATUS_CREATE_PLAYER_ENTITY_FAIL (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + status);
			}
			else if (status == 36006)
			{
				UjLog.LogErr("STATUS_EXECUTE_FUNCTION_FAIL (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + status);
			}
			else if (status == 41005)
			{
				UjLog.LogErr("STATUS_GET_UNKNOWN_EXCEPTION (code = " + status + ")");
				UjTools.SafeToast(UjTools.GetStringResource("UnknowError"));
			}
			
			// Reached by every non-zero status except 41004, including statuses not listed above,
			// which get no toast or log but still send {status}.
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status)});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
