package com.pribevan.mars.GoogleIAB.util;

/**
 * The outcome of a billing call: the store's response code (0 is success) or one of IabHelper's
 * own negative codes, with a message.
 */
public class IabResult
{
	private final int _response;
	private final String _message;

	public IabResult(int response, String message)
	{
		_response = response;
		_message = message;
	}

	public int getResponse()
	{
		return _response;
	}

	public boolean isSuccess()
	{
		return _response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + _message + " (response: " + _response + ")";
	}
}
