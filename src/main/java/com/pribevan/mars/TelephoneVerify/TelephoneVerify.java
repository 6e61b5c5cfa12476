package com.pribevan.mars.TelephoneVerify;

import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

/**
 * Whether the logged-in account has verified a telephone number; the game hears the answer.
 */
public class TelephoneVerify
{
	private static TelephoneVerify _instance = null;

	public static TelephoneVerify Instance()
	{
		if(_instance == null)
			_instance = new TelephoneVerify();
		return _instance;
	}

	public void RequestTelephoneVerifyStatus()
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetworkDefine.RequestTelephoneVerifyStatus, new String[0]);
	}
}
