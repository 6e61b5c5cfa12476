package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * The player's received game requests on the Facebook graph.
 */
public class FacebookRequestList
{
	/**
	 * Deletes one request; the game hears success or error with DELETE_REQUEST_API and the id.
	 */
	public static void DeleteRequest(String requestID)
	{
		String status = FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG;
		try
		{
			if(new GraphRequest(AccessToken.getCurrentAccessToken(), requestID, "DELETE").executeAndWait().getBoolean("success"))
				status = FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG;
		}
		catch (Exception e)
		{
			UjLog.LogErr("FacebookRequestList", e);
		}
		FacebookPlatform.Instance().DoMessageProcess(status, new String[]{FacebookPlatform.DELETE_REQUEST_API, requestID});
	}
}
