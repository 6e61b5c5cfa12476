/*
 * Holds the message names that billing code sends to the game under platform "2", as in
 * ["2","InitFinished","1"].
 */
package com.pribevan.mars.platform;

/**
 * Message ids of Google billing (platform id "2").
 */
public class GooglePlatform
{
	public static final String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "InitFinished";
	public static final String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "MissGoogleAccount";
	public static final String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "PurchaseFinished";
	/**
	 * PurchaseVerify sends this with the service's non-zero status as its only argument.
	 */
	public static final String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "PurchaseFail";
	public static final String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "CancelPurchase";
	public static final String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "RSAKeyNotMatch";
}
