package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token. The current token is the Facebook account signed
 * in on the device: a test or the example sets it, sign-in replaces it with a token for the app
 * that asked, and sign-out clears it. Facebook knows every token it issued (GraphRequest's
 * "debug_token").
 */
public class AccessToken
{
	private static AccessToken _current = null;
	private static final java.util.Map<String, AccessToken> _issued = new java.util.HashMap<>();

	private final String _token;
	private final String _applicationId;
	private final String _userId;

	public AccessToken(String token, String applicationId, String userId)
	{
		_token = token;
		_applicationId = applicationId;
		_userId = userId;
		_issued.put(token, this);
	}

	/** The token that Facebook issued under that text, or null. */
	static AccessToken find(String token)
	{
		return _issued.get(token);
	}

	public static AccessToken getCurrentAccessToken()
	{
		return _current;
	}

	public static void setCurrentAccessToken(AccessToken token)
	{
		_current = token;
	}

	public String getToken()
	{
		return _token;
	}

	public String getApplicationId()
	{
		return _applicationId;
	}

	public String getUserId()
	{
		return _userId;
	}
}
