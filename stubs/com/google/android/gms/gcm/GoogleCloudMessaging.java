package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client. Registration gives an id made for this app and
 * its sender, kept until the app unregisters; a push's type is its "message_type" extra, a plain message when there is none.
 */
public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final Map<String, String> _registrations = new HashMap<>();

	private final Context _context;

	private GoogleCloudMessaging(Context context)
	{
		_context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) throws IOException
	{
		if(senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
			throw new IOException("INVALID_SENDER");
		String key = _context.getPackageName() + ":" + String.join(",", senderIds);
		if(!_registrations.containsKey(key))
			_registrations.put(key, key + ":" + UUID.randomUUID());
		return _registrations.get(key);
	}

	public void unregister() throws IOException
	{
		_registrations.keySet().removeIf(key -> key.startsWith(_context.getPackageName() + ":"));
	}
}
