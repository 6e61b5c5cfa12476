/*
 * Sends the purchase's signature and data with the login session. On the reply it either has
 * GoogleIABPlugin consume the purchase or reports the failure to the game. args[0] and args[1]
 * must be set before GetTransmitData runs.
 */
package com.pribevan.mars.net.marsagent.handler.GoogleIAB;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the service check a Google purchase (args: signature, original JSON) and credit it; the
 * purchase is consumed once the service accepts it.
 */
public class PurchaseVerify extends NetTaskHandlerBaseForMars
{
	public PurchaseVerify(int cmd)
	{
		super(cmd);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject obj = new JSONObject();

		try {
			obj.put("cmd", NetworkDefine.BILLINGACTIONV2);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("signature", args[0]);
			obj.put("data", args[1]);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

		return GetPostData(obj);
	}

	@Override
	public void OnNetReply()
	{
		try {
			JSONObject cb = GetReplyEntry("1");
			int status = Integer.parseInt(cb.getString("status"));
			// Only status 0 consumes the purchase. Any other status goes to the game on platform
			// "2" as PurchaseFail, with the status as text; for example, status 2 gives
			// ["2","PurchaseFail","2"].
			if (status == 0)
				GoogleIABPlugin.Instance().doConsumeAsync();
			else
				MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{status + ""});
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
}
