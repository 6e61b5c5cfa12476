package com.pribevan.mars.core.net;

/**
 * One request and its reply. NetMgr sets args, posts GetTransmitData() (or, when the handler set
 * fileName, uploads the file named args[0]), then sets resData and calls OnNetReply on the UI
 * thread, or one of the error calls.
 */
public abstract class NetTaskHandlerBase
{
	public int type;
	public String[] args;
	public String resData;
	public String fileName;

	public NetTaskHandlerBase(int type)
	{
		this.type = type;
	}

	public abstract String GetTransmitData();

	public abstract void OnNetReply();

	public abstract void OnNetError(String URL);

	public abstract void OnResponseCodeError(String URL, int ResponseCode);
}
