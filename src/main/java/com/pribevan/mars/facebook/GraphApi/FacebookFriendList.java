package com.pribevan.mars.facebook.GraphApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's Facebook friends who use the app, as the last friend list request gave them.
 */
public class FacebookFriendList
{
	private static final Map<String, String> _friends = new LinkedHashMap<String, String>();

	/**
	 * Replaces the list with the graph's "data" entries (id and name).
	 */
	public static void SetFriendList(JSONArray data) throws JSONException
	{
		_friends.clear();
		for(int i = 0; i < data.length(); i++)
		{
			JSONObject friend = data.getJSONObject(i);
			_friends.put(friend.getString("id"), friend.getString("name"));
		}
	}

	public static ArrayList<String> GetFriendList()
	{
		return new ArrayList<String>(_friends.keySet());
	}

	public static String GetFriendName(String uid)
	{
		return _friends.get(uid);
	}
}
