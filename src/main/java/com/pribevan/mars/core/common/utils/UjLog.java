/*
 * Static helpers that write to Android's log under the one tag "Mars". The LogErr overload with
 * toServer also queues the text on NetMgr as a SENDLOGTOSERVER command to the Mars agent, with the
 * error log type first.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

public class UjLog
{
	public static final String TAG = "Mars";

	public static void LogInfo(String msg)
	{
		Log.i(TAG, msg);
	}

	public static void LogWarn(String msg)
	{
		Log.w(TAG, msg);
	}

	public static void LogErr(String msg)
	{
		Log.e(TAG, msg);
	}

	public static void LogErr(String msg, Throwable tr)
	{
		Log.e(TAG, msg, tr);
	}

	/**
	 * With toServer the text is also sent to the service as an error log.
	 */
	public static void LogErr(String msg, boolean toServer)
	{
		LogErr(msg);
		// The local log is written first, so the message stays in logcat whatever happens to the
		// send.
		if(toServer)
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetworkDefine.SENDLOGTOSERVER, new String[]{NetworkDefine.LogType_Error, msg});
	}
}
