package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook Graph API. The graph lives in memory: the signed-in user's friends
 * (each using the app or not) and the app requests sent to the user, which a test or the example
 * adds. It answers "me/friends" (friends who use the app), "me/invitable_friends" (those who don't),
 * "me/apprequests", DELETE of a request's id, and "debug_token?input_token=..." (whose token that
 * is), which needs no user token.
 */
public class GraphRequest
{
	private static final List<JSONObject> _friends = new ArrayList<>();
	private static final List<JSONObject> _requests = new ArrayList<>();

	public static void addFriend(String id, String name, boolean usesApp) throws JSONException
	{
		_friends.add(new JSONObject().put("id", id).put("name", name).put("installed", usesApp));
	}

	public static void addAppRequest(JSONObject request)
	{
		_requests.add(request);
	}

	private final AccessToken _token;
	private final String _path;
	private final String _method;

	public GraphRequest(AccessToken token, String path, String method)
	{
		_token = token;
		_path = path;
		_method = method;
	}

	public JSONObject executeAndWait() throws JSONException
	{
		if(_path.startsWith("debug_token?input_token="))
		{
			AccessToken token = AccessToken.find(_path.substring("debug_token?input_token=".length()));
			JSONObject info = new JSONObject().put("is_valid", token != null);
			if(token != null)
				info.put("user_id", token.getUserId()).put("app_id", token.getApplicationId());
			return new JSONObject().put("data", info);
		}
		if(_token == null)
			throw new FacebookException("no access token");
		JSONArray data = new JSONArray();
		if(_method.equals("DELETE"))
		{
			for(JSONObject request : _requests)
			{
				if(request.getString("id").equals(_path))
					return new JSONObject().put("success", _requests.remove(request));
			}
			return new JSONObject().put("success", false);
		}
		if(_path.equals("me/friends") || _path.equals("me/invitable_friends"))
		{
			for(JSONObject friend : _friends)
			{
				if(friend.getBoolean("installed") == _path.equals("me/friends"))
					data.put(new JSONObject().put("id", friend.getString("id")).put("name", friend.getString("name")));
			}
		}
		else if(_path.equals("me/apprequests"))
		{
			for(JSONObject request : _requests)
				data.put(request);
		}
		else
			throw new FacebookException("unknown path " + _path);
		return new JSONObject().put("data", data);
	}
}
