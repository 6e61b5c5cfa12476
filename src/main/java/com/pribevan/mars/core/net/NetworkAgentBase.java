package com.pribevan.mars.core.net;

/**
 * One service address and the handlers for its commands.
 */
public abstract class NetworkAgentBase
{
	private String _url;

	public NetworkAgentBase(String Url)
	{
		_url = Url;
	}

	public String GetUrl()
	{
		return _url;
	}

	public abstract NetTaskHandlerBase GetHandler(int Command);

	public abstract NetTaskHandlerBase GetHandler(int Command, int SurfaceID);
}
