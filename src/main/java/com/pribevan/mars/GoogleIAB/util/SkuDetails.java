/*
 * Parses a product's JSON, requiring productId and price, so a missing field throws JSONException;
 * toString shows the raw JSON.
 */
package com.pribevan.mars.GoogleIAB.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it.
 */
public class SkuDetails
{
	private final String _json;
	private final String _sku;
	private final String _price;

	public SkuDetails(String json) throws JSONException
	{
		JSONObject obj = new JSONObject(json);
		_json = json;
		_sku = obj.getString("productId");
		_price = obj.getString("price");
	}

	public String getSku()
	{
		return _sku;
	}

	public String getPrice()
	{
		// The price as the store gives it, as text rather than a number.
		return _price;
	}

	@Override
	public String toString()
	{
		return "SkuDetails:" + _json;
	}
}
