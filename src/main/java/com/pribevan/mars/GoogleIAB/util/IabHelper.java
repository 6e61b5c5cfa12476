/*
 * Binds the store's billing service and wraps its calls. startSetup reports whether in-app billing
 * version 3 is supported, and every later call goes through the bound _service. A purchase is
 * started by launchPurchaseFlow and finished by handleActivityResult, which matches the buy
 * screen's result by request code and the saved listener. Inventory queries and consumption run
 * one at a time on a single worker thread and post their results to the main looper. Every
 * purchase the store returns is checked against the app's RSA public key before it is reported.
 */
package com.pribevan.mars.GoogleIAB.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Google in-app billing (version 3) through the store's billing service. Purchases are checked
 * against the app's public key. Queries and consumption run off the UI thread and report on it.
 */
public class IabHelper
{
	/**
	 * Store response codes, 0 meaning success. The negative codes belong to this class, for
	 * failures outside the store's own answer.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context _context;
	private final String _publicKey;
	/**
	 * Listeners of the async calls run on the main looper through this handler.
	 */
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread, so queries and consumes run in the order they were queued, never at the
	 * same time.
	 */
	private final ExecutorService _worker = Executors.newSingleThreadExecutor();
	/**
	 * Set when the service connects, and cleared on disconnect or dispose. Every call except
	 * startSetup and dispose needs it, so those calls belong after a successful setup.
	 */
	private IInAppBillingService _service = null;
	private ServiceConnection _connection = null;
	/**
	 * Together with _purchaseListener this marks the one pending purchase. A result is answered
	 * only while the listener is set and the request code matches.
	 */
	private int _purchaseRequestCode;
	private OnIabPurchaseFinishedListener _purchaseListener = null;

	public IabHelper(Context context, String publicKey)
	{
		// The application context, so the helper does not hold on to the activity that created it.
		_context = context.getApplicationContext();
		_publicKey = publicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// If no app on the device offers the bind intent, setup fails at once with code 3 and
		// nothing is bound.
		if(_context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		_connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				_service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try
				{
					// A remote failure becomes -1001, and any nonzero answer is reported as a
					// failed setup.
					response = _service.isBillingSupported(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				_service = null;
			}
		};
		// The listener is called later, from onServiceConnected, not before this method returns.
		_context.bindService(serviceIntent, _connection, Context.BIND_AUTO_CREATE);
	}

	public void dispose()
	{
		// The worker is shut as well, so queryInventoryAsync and consumeAsync throw
		// RejectedExecutionException after dispose.
		if(_connection != null)
			_context.unbindService(_connection);
		_connection = null;
		_service = null;
		_purchaseListener = null;
		_worker.shutdown();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		try
		{
			// extraData goes to the store as the developer payload and comes back inside the
			// purchase's JSON.
			Bundle buyIntentBundle = _service.getBuyIntent(API_VERSION, _context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if(response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Saved before the buy screen starts, so that handleActivityResult can match its
			// result.
			_purchaseRequestCode = requestCode;
			_purchaseListener = listener;
			// The result arrives in activity's onActivityResult, which must pass it on to
			// handleActivityResult.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			// Cleared so that a late result for this request code is not answered a second time.
			_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Hands the store's buy screen result to the purchase that waits for it; false for any other
	 * request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != _purchaseRequestCode || _purchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = _purchaseListener;
		// Cleared before any answer. A listener that starts a new purchase therefore keeps its own
		// listener set.
		_purchaseListener = null;

		if(resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if(resultCode != Activity.RESULT_OK || data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Unknown purchase response."), null);
			return true;
		}
		// A missing code counts as 0, but the data and the signature must both still be present.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if(response != BILLING_RESPONSE_RESULT_OK || purchaseData == null || signature == null)
		{
			// Keeps the store's code when it failed, and otherwise uses -1002. A code of 7 reports
			// 7; a code of 0 with no signature reports -1002.
			listener.onIabPurchaseFinished(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Problem purchasing item."), null);
			return true;
		}
		try
		{
			// Verified before parsing. The JSONException below comes from the Purchase
			// constructor.
			if(!Verify(purchaseData, signature))
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
		}
		catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * The purchases not consumed yet and, with querySkuDetails, the details of their products and
	 * of moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		// A copy, so the caller's list is neither changed by the added skus nor affected by later
		// edits.
		final List<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSkus);
		_worker.execute(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try
				{
					Bundle owned = _service.getPurchases(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP, null);
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// A purchase that fails verification is left out silently, and its sku is not
					// queried for details.
					for(int i = 0; i < data.size(); i++)
					{
						if(Verify(data.get(i), signatures.get(i)))
						{
							Purchase purchase = new Purchase(data.get(i), signatures.get(i));
							inventory.AddPurchase(purchase);
							if(!skus.contains(purchase.getSku()))
								skus.add(purchase.getSku());
						}
					}
					// Details are fetched only when asked for and only when at least one sku is
					// known.
					if(querySkuDetails && !skus.isEmpty())
					{
						Bundle query = new Bundle();
						query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
						Bundle details = _service.getSkuDetails(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP, query);
						for(String json : details.getStringArrayList("DETAILS_LIST"))
							inventory.AddSkuDetails(new SkuDetails(json));
					}
				}
				catch (RemoteException e)
				{
					// On failure the inventory still holds whatever was added before the
					// exception.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				_uiHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		_worker.execute(new Runnable() {
			@Override
			public void run() {
				final IabResult result = Consume(purchase);
				_uiHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
	{
		// The same copy goes back to the listener, so results.get(i) belongs to toConsume.get(i).
		final List<Purchase> toConsume = new ArrayList<Purchase>(purchases);
		_worker.execute(new Runnable() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for(Purchase purchase : toConsume)
					results.add(Consume(purchase));
				_uiHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeMultiFinished(toConsume, results);
					}
				});
			}
		});
	}

	private IabResult Consume(Purchase purchase)
	{
		try
		{
			int response = _service.consumePurchase(API_VERSION, _context.getPackageName(), purchase.getToken());
			return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
		}
		catch (RemoteException e)
		{
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
		}
	}

	/**
	 * Whether the purchase data carries the store's signature under the app's public key.
	 */
	private boolean Verify(String purchaseData, String signature)
	{
		try
		{
			// The key is Base64 of an X.509-encoded RSA key. It is decoded anew on each call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(_publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			// Any failure, including a bad key or bad Base64, counts as a signature that does not
			// match.
			return false;
		}
	}
}
