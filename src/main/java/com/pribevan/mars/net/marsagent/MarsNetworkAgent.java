/*
 * Maps a command number to a new handler for the Mars service; NetMgr calls GetHandler once per
 * command and sets its args. The type a handler receives is not always the command: purchase
 * verify (11) gets BILLINGACTIONV2, and 31, 32 and 33 all get HostInfoAction. Those three handlers
 * therefore share a type and differ only by class. An unmatched command gives null, which NetMgr
 * logs as unknown.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.handler.DSS.UploadSessionKey;
import com.pribevan.mars.net.marsagent.handler.GoogleIAB.PublicKeyCheck;
import com.pribevan.mars.net.marsagent.handler.GoogleIAB.PurchaseVerify;
import com.pribevan.mars.net.marsagent.handler.RealTimeVoice.CommitHostInfo;
import com.pribevan.mars.net.marsagent.handler.RealTimeVoice.DeleteRecentImage;
import com.pribevan.mars.net.marsagent.handler.RealTimeVoice.RequestHostInfo;
import com.pribevan.mars.net.marsagent.handler.TelephoneVerify.TelephoneVerifyStatus;
import com.pribevan.mars.net.marsagent.handler.log.SendLogToServer;
import com.pribevan.mars.net.marsagent.handler.login.LoginByHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.ModifyMobileMailAccountPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.login.ModifyPlayerIdPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestBindPlatformHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsV2Handler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdV2Handler;

/**
 * The Mars service's commands. Billing (11, 13) and host information (31 to 33) have commands of
 * their own; the others use their NetworkDefine protocol number.
 */
public class MarsNetworkAgent extends NetworkAgentBase
{
	/**
	 * Case labels must be distinct compile-time constants. These five numbers must differ from
	 * every NetworkDefine constant used as a label below, or the switch does not compile.
	 */
	public static final int PROTOCOL_PURCHASE_VERIFY = 11;
	public static final int PROTOCOL_PUBLIC_KEY_CHECK = 13;
	public static final int PROTOCOL_REQUEST_HOST_INFO = 31;
	public static final int PROTOCOL_COMMIT_HOST_INFO = 32;
	public static final int PROTOCOL_DELETE_RECENT_IMAGE = 33;

	public MarsNetworkAgent(String Url)
	{
		super(Url);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int Command)
	{
		switch(Command)
		{
			case PROTOCOL_PURCHASE_VERIFY:
				// Here the handler's type is BILLINGACTIONV2, not the command number 11.
				return new PurchaseVerify(NetworkDefine.BILLINGACTIONV2);
			case PROTOCOL_PUBLIC_KEY_CHECK:
				// Public key check keeps 13 as its type.
				return new PublicKeyCheck(PROTOCOL_PUBLIC_KEY_CHECK);
			case PROTOCOL_REQUEST_HOST_INFO:
				// Commands 31 to 33 share HostInfoAction as their type; only the handler class
				// tells them apart.
				return new RequestHostInfo(NetworkDefine.HostInfoAction);
			case PROTOCOL_COMMIT_HOST_INFO:
				return new CommitHostInfo(NetworkDefine.HostInfoAction);
			case PROTOCOL_DELETE_RECENT_IMAGE:
				return new DeleteRecentImage(NetworkDefine.HostInfoAction);
			case NetworkDefine.SENDLOGTOSERVER:
				// The command that UjLog.LogErr(msg, true) sends arrives here.
				return new SendLogToServer(NetworkDefine.SENDLOGTOSERVER);
			case NetworkDefine.REQUESTHASHEDACCOUNTIDV2:
				// From here on, each handler takes the command number itself as its type.
				return new RequestHashedAccountIdV2Handler(Command);
			case NetworkDefine.LOGINBYHASHEDACCOUNTID:
				return new LoginByHashedAccountIdHandler(Command);
			case NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2:
				return new RequestHashedAccountIdBySnsV2Handler(Command);
			case NetworkDefine.REQUESTBINDPLATFORM:
				return new RequestBindPlatformHandler(Command);
			case NetworkDefine.MODIFYPLAYERIDPASSWORD:
				return new ModifyPlayerIdPasswordHandler(Command);
			case NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD:
				return new ModifyMobileMailAccountPasswordHandler(Command);
			case NetworkDefine.RequestUploadSessionKey:
				return new UploadSessionKey(Command);
			case NetworkDefine.RequestTelephoneVerifyStatus:
				return new TelephoneVerifyStatus(Command);
			default:
				return null;
		}
	}

	/**
	 * The surface variant always returns null.
	 */
	@Override
	public NetTaskHandlerBase GetHandler(int Command, int SurfaceID)
	{
		return null;
	}
}
