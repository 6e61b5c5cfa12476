package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the store's billing service (package com.android.vending). It answers unpaid: it
 * sells only the products that a test adds, a checkout opens its buy screen but no payment goes
 * through there, and nothing is owned unless a test's own call gives it (Own). Purchase data is
 * signed with the store's RSA key, whose public half PublicKey gives.
 */
public class BillingService extends Service
{
	public static final String PACKAGE = "com.android.vending";
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	private static final KeyPair _keys;
	private static final Map<String, JSONObject> _products = new LinkedHashMap<>();
	private static final Map<String, String> _owned = new LinkedHashMap<>();

	static
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			_keys = generator.generateKeyPair();
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String PublicKey()
	{
		return Base64.encodeToString(_keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	public static void AddProduct(String sku, String price, String currency) throws JSONException
	{
		_products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price).put("price_currency_code", currency));
	}

	/** Gives the player a purchase of sku that is not consumed yet; returns its token. */
	public static String Own(String sku, String developerPayload) throws JSONException
	{
		String token = UUID.randomUUID().toString();
		// Every purchase here names com.pribevan.mars whatever app asks, unlike the store, which
		// records the buying app's own package.
		_owned.put(token, new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.pribevan.mars").put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).put("purchaseToken", token).toString());
		return token;
	}

	public static void Reset()
	{
		_products.clear();
		_owned.clear();
	}

	private static String Sign(String data)
	{
		try
		{
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(_keys.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private final IInAppBillingService.Stub _binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			// Only API version 3 with type inapp counts as supported. The store also accepts
			// subscriptions and later API versions, which get 3 here.
			return apiVersion == 3 && type.equals("inapp") ? 0 : 3;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
		{
			ArrayList<String> details = new ArrayList<>();
			for(String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			{
				if(_products.containsKey(sku))
					details.add(_products.get(sku).toString());
			}
			Bundle reply = new Bundle();
			reply.putInt("RESPONSE_CODE", 0);
			reply.putStringArrayList("DETAILS_LIST", details);
			return reply;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle reply = new Bundle();
			if(!_products.containsKey(sku))
			{
				reply.putInt("RESPONSE_CODE", 4);
				return reply;
			}
			Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
			reply.putInt("RESPONSE_CODE", 0);
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
			return reply;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			// The type and continuation token are ignored, so every owned purchase comes back in
			// one reply with no INAPP_CONTINUATION_TOKEN. The store lists only the requested type
			// and pages long lists.
			ArrayList<String> skus = new ArrayList<>();
			ArrayList<String> data = new ArrayList<>();
			ArrayList<String> signatures = new ArrayList<>();
			for(String purchase : _owned.values())
			{
				try
				{
					skus.add(new JSONObject(purchase).getString("productId"));
				}
				catch (JSONException e)
				{
					throw new IllegalStateException(e);
				}
				data.add(purchase);
				signatures.add(Sign(purchase));
			}
			Bundle reply = new Bundle();
			reply.putInt("RESPONSE_CODE", 0);
			reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return reply;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			// 8: the item is not owned.
			return _owned.remove(purchaseToken) != null ? 0 : 8;
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return _binder;
	}
}
