/*
 * Drives GoogleIABPlugin against a fake store billing service and a test service. It checks the
 * messages the game receives, each a JSON array of platform id, message name and arguments. Each
 * test starts from an empty store. InitWithStore registers the store and expects InitFinished "1"
 * as message 0, so later assertions skip that index. Purchases go through a proxy activity that
 * the plugin starts.
 */
package com.pribevan.mars.GoogleIAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.BillingService;
import com.facebook.appevents.AppEventsLogger;
import com.pribevan.mars.SdkTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GoogleIABPluginTest extends SdkTestBase
{
	private final String key = BillingService.PublicKey();
	private GoogleIABPlugin plugin;

	/**
	 * Runs before every test, so products and owned purchases from another test do not carry over.
	 * The plugin itself is the shared singleton.
	 */
	@Before
	public void EmptyStore()
	{
		plugin = GoogleIABPlugin.Instance();
		BillingService.Reset();
	}

	private void InitWithStore() throws Exception
	{
		InitWithStore(key);
	}

	/** Puts the store's billing service on the device and starts billing; serviceKey is the service's own. */
	private void InitWithStore(String serviceKey) throws Exception
	{
		// Without this resolve info and bind mapping, the package manager finds no store, and Init
		// takes the no-store path shown in the first test.
		Intent bind = new Intent(BillingService.BIND_ACTION).setPackage(BillingService.PACKAGE);
		ResolveInfo store = new ResolveInfo();
		store.serviceInfo = new ServiceInfo();
		store.serviceInfo.packageName = BillingService.PACKAGE;
		store.serviceInfo.name = BillingService.class.getName();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, store);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(BillingService.PACKAGE, BillingService.class.getName()),
				Robolectric.setupService(BillingService.class).onBind(bind));
		// The test service compares this key with the one PublicKeyCheck sends, so a different key
		// yields RSAKeyNotMatch.
		service.SetGooglePublicKey(serviceKey);
		plugin.Init(key);
		assertEquals("[\"2\",\"InitFinished\",\"1\"]", WaitForMessages(1).get(0));
	}

	/** Buys as the game does; when buyScreenFails, the store's buy intent cannot be sent. */
	private GoogleIABProxyActivity Purchase(String sku, boolean buyScreenFails) throws Exception
	{
		plugin.DoPurchase(sku, "payload");
		// The proxy activity is started asynchronously, so the test polls for the started intent
		// before building the proxy from it.
		WaitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, "the proxy");
		ActivityController<GoogleIABProxyActivity> proxy = Robolectric.buildActivity(GoogleIABProxyActivity.class, shadowOf(activity).getNextStartedActivity());
		// When true, sending the store's buy intent throws, which is the case reported as
		// PurchaseFail "-1004".
		shadowOf(proxy.get()).setThrowIntentSenderException(buyScreenFails);
		return proxy.create().get();
	}

	@Test
	public void InitWithoutAStoreAsksForAnAccount() throws Exception
	{
		plugin.Init(key);
		// Without a store, the game gets MissGoogleAccount "0" before InitFinished "0", and a
		// sign-in toast follows.
		assertEquals(Arrays.asList("[\"2\",\"MissGoogleAccount\",\"0\"]", "[\"2\",\"InitFinished\",\"0\"]"), Messages());
		WaitUntil(() -> ShadowToast.getTextOfLatestToast() != null, "the toast");
		assertEquals("Sign in to a Google account to make purchases.", ShadowToast.getTextOfLatestToast());
		assertFalse(plugin.IsInited());
	}

	@Test
	public void InitSendsTheKeyThatTheServiceChecks() throws Exception
	{
		InitWithStore();
		// The second Init succeeds with the store. The service's key check then fails because
		// "another key" is not the service's key, so three messages arrive.
		plugin.Init("another key");
		assertEquals(Arrays.asList("[\"2\",\"InitFinished\",\"1\"]", "[\"2\",\"InitFinished\",\"1\"]", "[\"2\",\"RSAKeyNotMatch\",\"0\"]"),
				WaitForMessages(3));
	}

	@Test
	public void PurchasesRefusedOrCancelledCloseTheProxyAndTheWait() throws Exception
	{
		InitWithStore();
		GoogleIABProxyActivity proxy = Purchase("gem.unknown", false);
		ProgressDialog wait = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		// An unknown sku is refused with "4", and both the proxy and its wait dialog close.
		assertEquals("[\"2\",\"PurchaseFail\",\"4\"]", Messages().get(1));
		assertTrue(proxy.isFinishing());
		WaitUntil(() -> !wait.isShowing(), "the wait to close");

		BillingService.AddProduct("gem.100", "$0.99", "USD");
		proxy = Purchase("gem.100", false);
		assertFalse(proxy.isFinishing());
		// Request code 10001 with RESULT_CANCELED ends the proxy and reports CancelPurchase
		// "-1005".
		shadowOf(proxy).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertTrue(proxy.isFinishing());
		assertEquals("[\"2\",\"CancelPurchase\",\"-1005\"]", Messages().get(2));
		// Starting the purchase also logs one Facebook initiated-checkout event, checked as the
		// first entry under AppEventsLogger's tag.
		assertEquals("fb_mobile_initiated_checkout {fb_content_id=gem.100, fb_content_type=product, fb_currency=TWD, "
				+ "fb_num_items=1(int), fb_payment_info_available=0(int)}", ShadowLog.getLogsForTag(AppEventsLogger.TAG).get(0).msg);

		assertTrue(Purchase("gem.100", true).isFinishing());
		assertEquals("[\"2\",\"PurchaseFail\",\"-1004\"]", Messages().get(3));
	}

	@Test
	public void OwnedPurchasesAreVerifiedAndConsumedInBatchesOfTen() throws Exception
	{
		InitWithStore();
		BillingService.Own("gem.100", "pay1");
		BillingService.Own("gem.200", "pay2");
		List<String> skus = new ArrayList<>();
		for(int i = 1; i <= 12; i++)
		{
			BillingService.AddProduct("sku" + i, i + ".99", "USD");
			skus.add("sku" + i);
		}
		// Twelve skus split into a batch of ten and a batch of two, so sku12's price is known only
		// if the second batch is also queried. The two owned purchases are verified and consumed,
		// and each gives PurchaseFinished "1".
		plugin.consumeItems(skus);
		plugin.consumeItems(new ArrayList<>(Arrays.asList("sku1")));
		assertEquals(Arrays.asList("[\"2\",\"PurchaseFinished\",\"1\"]", "[\"2\",\"PurchaseFinished\",\"1\"]"), WaitForMessages(3).subList(1, 3));
		assertEquals("12.99", plugin.GetSkuPrice("sku12"));
		assertEquals(0, plugin.GetPurchaseListCount());
	}

	@Test
	public void PricesOfListedProducts() throws Exception
	{
		InitWithStore();
		// The locale is fixed so that the formatted prices below do not depend on the machine
		// running the test.
		Locale.setDefault(Locale.US);
		BillingService.AddProduct("gold", "$1,234.50", "USD");
		BillingService.AddProduct("coin", "NT$30", "TWD");
		plugin.consumeItems(new ArrayList<>(Arrays.asList("gold", "coin")));
		WaitUntil(() -> !plugin.GetSkuPrice("coin").equals("-1"), "the prices");
		assertEquals("$1,234.50", plugin.GetSkuPrice("gold"));
		assertEquals("TWD", plugin.GetSkuCurrency("coin"));
		assertEquals("$1,234.50", plugin.GetSkuFormatPrice("gold"));
		// The coin price "NT$30" is formatted with two decimals as "NT$30.00".
		assertEquals("NT$30.00", plugin.GetSkuFormatPrice("coin"));
		assertEquals(Arrays.asList("-1", "-1", "-1"), Arrays.asList(plugin.GetSkuPrice("none"), plugin.GetSkuCurrency("none"), plugin.GetSkuFormatPrice("none")));
	}

	@Test
	public void ConsumeAllAfterARefusedVerifyThenDispose() throws Exception
	{
		InitWithStore("not the store's key");
		BillingService.Own("gem.100", "pay1");
		BillingService.Own("gem.200", "pay2");
		plugin.consumeItems(new ArrayList<String>());
		// The mismatched key gives RSAKeyNotMatch. The refused verification of the owned purchases
		// then gives PurchaseFail with the service's status "2".
		assertEquals(Arrays.asList("[\"2\",\"RSAKeyNotMatch\",\"0\"]", "[\"2\",\"PurchaseFail\",\"2\"]"), WaitForMessages(3).subList(1, 3));

		plugin.ConsumeAll();
		// ConsumeAll reports through one server log line. Its JSON object maps each purchase's Own
		// value, pay1 and pay2, to its consume result.
		WaitUntil(() -> service.GetLogs().size() == 1, "the consume log");
		assertTrue(service.GetLogs().get(0).startsWith("0:[GoogleIAB]consume all result:{"));
		JSONObject consumed = new JSONObject(service.GetLogs().get(0).substring(service.GetLogs().get(0).indexOf('{')));
		assertEquals("consume success", consumed.getString("pay1"));
		assertEquals("consume success", consumed.getString("pay2"));

		// After DoDispose, a purchase starts nothing: no result is handled and no wait dialog is
		// shown.
		plugin.DoDispose();
		plugin.DoPurchase("gem.100", "payload");
		assertFalse(plugin.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
		assertNull(ShadowProgressDialog.getLatestDialog());
	}
}
