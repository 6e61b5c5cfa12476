/*
 * Parses a purchase's JSON once and keeps the raw text and the signature beside the fields read
 * from it. productId and purchaseToken are required, so if either is absent a JSONException is
 * thrown. developerPayload is optional and becomes an empty string when missing.
 */
package com.pribevan.mars.GoogleIAB.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store signed it.
 */
public class Purchase
{
	private final String _originalJson;
	private final String _signature;
	private final String _sku;
	private final String _token;
	private final String _developerPayload;

	public Purchase(String json, String signature) throws JSONException
	{
		JSONObject obj = new JSONObject(json);
		_originalJson = json;
		_signature = signature;
		_sku = obj.getString("productId");
		_token = obj.getString("purchaseToken");
		_developerPayload = obj.optString("developerPayload");
	}

	public String getSku()
	{
		return _sku;
	}

	public String getToken()
	{
		return _token;
	}

	public String getDeveloperPayload()
	{
		return _developerPayload;
	}

	public String getOriginalJson()
	{
		return _originalJson;
	}

	public String getSignature()
	{
		return _signature;
	}
}
