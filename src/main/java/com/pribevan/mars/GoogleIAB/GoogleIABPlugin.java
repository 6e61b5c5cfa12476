/*
 * Wraps one IabHelper billing session behind a lazily created singleton and reports each outcome
 * to the host through SendMessage with GooglePlatform message ids. Init must run first; a
 * successful setup keeps _helper and sends the public key to the MarsAgent for checking. A bought
 * or unconsumed Purchase goes to doPurchaseVerify, which holds it in _waitingVerifyPurchase and
 * sends its signature and JSON to the server; doConsumeAsync later consumes it, and the consume
 * listener feeds the next queued purchase into the same path. consumeItems queries SKUs in batches
 * of at most MaxConsumeNumber, caching their details for the price getters and queuing unconsumed
 * purchases.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pribevan.mars.GoogleIAB.util.IabHelper;
import com.pribevan.mars.GoogleIAB.util.IabResult;
import com.pribevan.mars.GoogleIAB.util.Inventory;
import com.pribevan.mars.GoogleIAB.util.Purchase;
import com.pribevan.mars.GoogleIAB.util.SkuDetails;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.GooglePlatform;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIABPlugin extends GoogleIABPluginBase{
	static private GoogleIABPlugin _instance = null;
	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	static public GoogleIABPlugin Instance(){
		if(_instance == null)
			_instance = new GoogleIABPlugin();
		return _instance;
	}
	
	private IabHelper _helper = null;
	private Boolean _isInited = false;
	/**
	 * Holds at most one purchase awaiting server verification; while set, doPurchaseVerify ignores
	 * new purchases. It is cleared by a successful consume or moved into _purchaseList by
	 * ConsumeAll.
	 */
	private Purchase _waitingVerifyPurchase = null;
	private String _logSku = "";
	/**
	 * Purchases waiting their turn for verification, taken from the front one at a time.
	 */
	private List<Purchase> _purchaseList = new ArrayList<Purchase>();
	private String _googleRSAKey = "";
	
	private final int REQUEST_GMS_ERROR = 0; 
	//查询库存所有物品
	private List<String> _skuList = new ArrayList<String>();
	private final int MaxConsumeNumber = 10;
	/**
	 * Set while a batched inventory query is outstanding so consumeItems does not start a second
	 * chain.
	 */
	private Boolean _isWaitingInventory = false;
	private Map<String, SkuDetails> _skuDetailList = new HashMap<String, SkuDetails>();
	/**
	 * The SKUs of the batch currently being queried; the inventory listener reads it to know which
	 * details to cache.
	 */
	private List<String> _tempSkuList = new ArrayList<String>();
	
	public void Init(String publicKey)
	{
		UjLog.LogInfo("start init google IAB");
		_googleRSAKey = publicKey;
		_helper = new IabHelper(GetActivity(), publicKey);
		_purchaseList = new ArrayList<Purchase>();
		_skuList = new ArrayList<String>();
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess())
				{
					// Dropping the helper on failure makes the null checks in DoPurchase,
					// launchPurchaseFlow and handleActivityResult skip their work.
					_helper = null;
					_isInited = false;
					
					//3: 结算服务不可用(未登录Google账号)
					if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
					{
						UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
						SendMessage(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[]{"0"});
					}
					
					// INIT_FINISHED is sent in both branches ("0" here, "1" on success), so the
					// host gets one answer either way; the missing-account message, when sent,
					// comes first.
					SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
				} else {
					UjLog.LogInfo("init done, request all product id");
					_isInited = true;
					
					SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});
					NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_PUBLIC_KEY_CHECK, new String[]{_googleRSAKey});
				}
			}
		});
	}
	
	public Boolean IsInited(){
		return _isInited;
	}
	
	public int GetPurchaseListCount(){
		return _purchaseList.size();
	}
	
	/**
	 * After this, IsInited reports false and Init must be called again before billing can be used.
	 */
	public void DoDispose(){
		if(_helper != null)
			_helper.dispose();
		_isInited = false;		
		_helper = null;
	}

	public void DoPurchase(String sku, String token){		
		if(_helper != null){
			UjLog.LogInfo("start google billing");
			// Kept so the cancel branch of the purchase listener can log which SKU was abandoned.
			_logSku = sku;
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("StartGoogleProxy"));
			WaitProgress.Instance().ShowProgress();
			new GoogleActionTask(sku, token).execute();
		}
	}

	public void launchPurchaseFlow(Activity activity, String sku, String token){
		if(_helper != null){
			// 10001 is the request code handed to the helper; the outcome arrives at
			// _purchaseFinishedListener.
			_helper.launchPurchaseFlow(activity, sku, 10001, _purchaseFinishedListener, token);
		}
	}
	
	/**
	 * Returns false when no helper exists, so the caller can handle the activity result itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return _helper != null && 
				_helper.handleActivityResult(requestCode, resultCode, data);
	}
	
	private class GoogleActionTask extends AsyncTask<Void, Void, Integer> {
		String _sku;
		String _token;
		
		private GoogleActionTask(String sku, String token){
			_sku = sku;
			_token = token;
		}
		
		@Override
		protected void onPreExecute() {
			UjLog.LogInfo("GoogleActionTask onPreExecute]");
		}

		@Override
		protected Integer doInBackground(Void... requset) {
			UjLog.LogInfo("GoogleActionTask doInBackground]");
			GetActivity().runOnUiThread(new Runnable() {
			    public void run() {
			    	Intent proxyStarter = new Intent(GetActivity(), GoogleIABProxyActivity.class);
					proxyStarter.putExtra("sku", _sku);
					proxyStarter.putExtra("token", _token);
			    	GetActivity().startActivity(proxyStarter);
			    }
			});
			
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			UjLog.LogInfo("GoogleActionTask onPostExecute]");
		}
	};

	IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if(result.isSuccess()){
				// If another purchase is already waiting for verification, doPurchaseVerify
				// ignores this one.
				doPurchaseVerify(purchase);		
			}else if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){ //-1005: 用户取消购买
				// A cancelled purchase is logged as a Facebook checkout event with the fixed
				// currency code TWD and payment info flag 0.
				Bundle parameters = new Bundle();
				parameters.putString("fb_content_type", "product");
				parameters.putString("fb_content_id", _logSku);
				parameters.putInt("fb_num_items", 1);
				parameters.putInt("fb_payment_info_available", 0);
				parameters.putString("fb_currency", "TWD");

				FacebookPlugin.Instance().LogEvent("fb_mobile_initiated_checkout", parameters);
				SendMessage(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[]{result.getResponse()+""});
			}else{
				String errorMsg = "[GoogleIAB]google purchase fail,result = " + result.toString();
				UjLog.LogErr(errorMsg, true);
				SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{result.getResponse()+""});
			}
		}
	};
	
	IabHelper.QueryInventoryFinishedListener _receivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Cleared first and set again below only if another batch is queried, so the final
			// callback leaves it false.
			_isWaitingInventory = false;
			if (result.isSuccess()) {
				//保存本批SKU的详情,若还有剩余SKU则每次最多取MaxConsumeNumber个继续查询,全部查询完后再验证库存中未消耗的订单
				for(String sku : _tempSkuList){
					if(inventory.hasDetails(sku)){
						_skuDetailList.put(sku, inventory.getSkuDetails(sku));
					}
				}
				// Example with 25 SKUs: consumeItems queries 10 and leaves 15; the first callback
				// queries 10 more, the second queries the last 5 and empties _skuList, and the
				// third reaches the purchase step using that final inventory.
				if(!_skuList.isEmpty()){
					//如果skuList大于MaxCon,则截取MaxCon个,否则取全部
					if(_skuList.size() > MaxConsumeNumber){						
						_tempSkuList.clear();
						for(int i=0; i<MaxConsumeNumber; i++){
							_tempSkuList.add(_skuList.remove(0));
						}
						_isWaitingInventory = true;
						_helper.queryInventoryAsync(true, _tempSkuList, _receivedInventoryListener);
					}else if(_skuList.size() <= MaxConsumeNumber){
						_tempSkuList.clear();
						_tempSkuList.addAll(_skuList);
						_skuList.clear();
						_isWaitingInventory = true;
						_helper.queryInventoryAsync(true, _tempSkuList, _receivedInventoryListener);
					}
				}else{
					if(!inventory.getAllPurchases().isEmpty()){
						_purchaseList.addAll(inventory.getAllPurchases());
						// Only the first purchase starts verification; the rest stay queued until
						// each successful consume pulls the next one.
						doPurchaseVerify(_purchaseList.remove(0));
					}
				}
			} else {
				UjLog.LogErr("[GoogleIAB]check goods failed, info="
						+ result.toString(), true);
			}
		}
	};
	
	IabHelper.OnConsumeFinishedListener _consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (result.isSuccess()) {
					// Must be cleared before calling doPurchaseVerify, which accepts a purchase
					// only when this slot is empty.
					_waitingVerifyPurchase = null;
					if(!_purchaseList.isEmpty()){
						doPurchaseVerify(_purchaseList.remove(0));
					}
					SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"1"});
				}else{
					// On failure the slot stays set, so doConsumeAsync can retry the same purchase
					// and doPurchaseVerify keeps rejecting others.
					SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"0"});
					String errorMsg = "[GoogleIAB]google consume order fail,result = " + result.toString();
					UjLog.LogErr(errorMsg, true);
				}
			}
	};
	
	IabHelper.OnConsumeMultiFinishedListener _consumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener(){

		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			String msgToServer = "[GoogleIAB]consume all result:";
			JSONObject jsonObject = new JSONObject();
			try {
				// Relies on purchases and results being parallel by index; entries are keyed by
				// developer payload, so equal payloads overwrite each other in the summary.
				for(int i=0; i<purchases.size(); i++){
					Purchase purchase = purchases.get(i);
					IabResult iabResult = results.get(i);
					if(purchase != null && iabResult != null){
						String result = "consume success";
						if(iabResult.isFailure())
							result = "consume fail";
						jsonObject.put(purchase.getDeveloperPayload(), result);
					}						
				}
				UjLog.LogErr(msgToServer + jsonObject.toString(), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		
	};
	
	public void consumeItem(){
		// Queries the whole inventory without SKU details and without setting _isWaitingInventory;
		// when _skuList is empty the listener goes straight to the purchase step.
		_helper.queryInventoryAsync( _receivedInventoryListener);
	}
	
	public void consumeItems(List<String> skuList){
		// Calls made while a batch chain is running are ignored.
		if(!_isWaitingInventory){
			_skuList.clear();			
			_purchaseList.clear();
			_skuDetailList.clear();
			
			if(skuList.size() > MaxConsumeNumber){						
				_tempSkuList.clear();
				for(int i=0; i<MaxConsumeNumber; i++){
					// Takes items from the caller's list and then keeps that same list as
					// _skuList, so the caller's list is drained by later callbacks.
					_tempSkuList.add(skuList.remove(0));
				}
				_skuList = skuList;
				_isWaitingInventory = true;
				_helper.queryInventoryAsync(true, _tempSkuList, _receivedInventoryListener);
			}else if(skuList.size() <= MaxConsumeNumber){
				_tempSkuList.clear();
				_tempSkuList.addAll(skuList);
				_isWaitingInventory = true;
				_helper.queryInventoryAsync(true, _tempSkuList, _receivedInventoryListener);
			}
		}	
	}
	
	public void doConsumeAsync(){
		if(_waitingVerifyPurchase != null){
			UjLog.LogInfo("consume item...");
			// No-op when no purchase is waiting; the consume result goes to
			// _consumeFinishedListener.
			_helper.consumeAsync(_waitingVerifyPurchase, _consumeFinishedListener);
		}
	}
	
	public void doPurchaseVerify(Purchase purchase){
		if(_waitingVerifyPurchase == null){
			UjLog.LogInfo("start purchase verify");
			_waitingVerifyPurchase = purchase;
			
			// Sends the purchase signature and original JSON for server-side verification.
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
						MarsNetworkAgent.PROTOCOL_PURCHASE_VERIFY, new String[]{purchase.getSignature(), purchase.getOriginalJson()});
		}
	}
	
	public void SendRSAKeyNotMatchEvent(){
		SendMessage(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[]{"0"});
	}
	
	public String GetSkuPrice(String sku){
		// "-1" is returned when no details were cached for the SKU by a consumeItems query.
		String price = "-1";
		if(_skuDetailList.containsKey(sku)){
			UjLog.LogInfo(_skuDetailList.get(sku).toString());
			price = _skuDetailList.get(sku).getPrice();
		}		
		return price;
	}
	
	public String GetSkuCurrency(String sku){
		String currency = "-1";
		if(_skuDetailList.containsKey(sku)){
			try {
				// Drops the first 11 characters of the details' string form and parses the rest as
				// JSON; "-1" remains if parsing fails.
				currency = new JSONObject(_skuDetailList.get(sku).toString().substring(11)).getString("price_currency_code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			
		return currency;
	}
	
	public String GetSkuFormatPrice(String sku){
		String formatPrice = "-1";
		if(_skuDetailList.containsKey(sku)){
			try {
				String currency = new JSONObject(_skuDetailList.get(sku).toString().substring(11)).getString("price_currency_code");
				NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
				format.setCurrency(Currency.getInstance(currency));
				String price = _skuDetailList.get(sku).getPrice();
				// Digits are kept and other characters dropped: "NT$30.00" splits into "NT$30" and
				// "00", giving 30.00 formatted in the default locale with the SKU's currency;
				// "$1,200" becomes 1200. A price with two dots leaves "-1".
				if(price.contains(".")){
					String[] splitString = price.split("\\.");
					if(splitString.length == 2){
						String number = splitString[0].replaceAll("\\D", "") + "." + splitString[1].replaceAll("\\D", "");
						formatPrice = format.format(Float.parseFloat(number));
					}
				}else{
					String number = price.replaceAll("\\D", "");
					formatPrice = format.format(Integer.parseInt(number));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			
		return formatPrice;
	}
	
	public void ConsumeAll(){
		// Moves the waiting purchase back into the queue so it is consumed together with the rest.
		if(_waitingVerifyPurchase != null){
			_purchaseList.add(_waitingVerifyPurchase);
			_waitingVerifyPurchase = null;
		}
		if(!_purchaseList.isEmpty())
			GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Consumes every queued purchase in one call; the multi listener only logs the
					// per-purchase results.
					_helper.consumeAsync(_purchaseList, _consumeMultiFinishedListener);
				}
			});
	}
}
