package com.pribevan.mars.DSS;

import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

/**
 * The voice service's session key: after each login the new session goes to the service.
 */
public class DSSManager
{
	private static DSSManager _instance = null;

	public static DSSManager Instance()
	{
		if(_instance == null)
			_instance = new DSSManager();
		return _instance;
	}

	public void RequestUploadSessionKey()
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetworkDefine.RequestUploadSessionKey, new String[0]);
	}
}
