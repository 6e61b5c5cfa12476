/*
 * Holds the client's shared network constants: agent kinds, transmit encoding codes, log type
 * codes, service URLs read from string resources, and numeric request and reply protocol IDs. It
 * also builds a set of keys once, when the class loads, by running XXTEA over pairs of literals.
 * The static helpers then use those keys. Outgoing strings and server replies go through QuHash,
 * each with its own key, and a fresh protocol key string is produced on every call. Because the
 * key fields are static initializers, the helpers see finished keys whenever they are called.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.common.ujrandom.Random;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.XXTEA;
import com.pribevan.mars.core.net.NetworkDefineBase;

public class NetworkDefine  extends NetworkDefineBase
{	
	/**
	 * One constant per agent kind; ordinal values follow declaration order, so inserting an entry
	 * shifts every later ordinal.
	 */
	public static enum AgentID
	{
		MarsAgent,
		GameAgent,
		ApiAgent,
		VoiceUploadAgent,	// Mars Voice Chat 上傳Agent
		VoiceDownloadAgent,	// Mars Voice Chat 下載Agent
		ImagePersonalUploadAgent,			// Mars Image 上傳Agent : Personal
		ImageMessageUploadAgent				// Mars Image 上傳Agent : Message
	}
	
	/**
	 * Encoding codes are plain ints; only four of the values up to TOTAL have names here.
	 */
	public static final int JSPLAIN = 0x0000;
	public static final int BASE64 = 0x0001;
	public static final int ENCRYPTED = 0x0002;
	public static final int QUHASH = 0x0003;
	
	public static final int TOTAL = 0x0006;		//本機定義，但加密方式最多是6種
	
	/**
	 * Log types are strings "0" through "5", so compare them with equals rather than ==.
	 */
	public static final String LogType_Error = "0";
	public static final String LogType_Assert = "1";
	public static final String LogType_Warning = "2";
	public static final String LogType_Log = "3";
	public static final String LogType_Exception = "4";
	public static final String LogType_Info = "5";

	
	/**
	 * Each URL is fetched once at class initialization; the service, voice and image URLs are
	 * non-final and can be reassigned at run time, while the two web API URLs are final.
	 */
	public  static String URL_MARS_SERVICE = UjTools.GetStringResource("Mars_Service");
	public  static final String URL_MARS_WEBAPI=UjTools.GetStringResource("Mars_WebApi");
	public  static final String URL_MARS_API=UjTools.GetStringResource("UJ_WebApi");
	
	public static String URL_VOICE_UPLOAD_API = UjTools.GetStringResource("Mars_Voice_UploadServer");
	public static String URL_VOICE_DOWNLOAD_API = UjTools.GetStringResource("Mars_Voice_DownloadServer");

	public static String URL_IMAGE_PERSONAL_UPLOAD_API = UjTools.GetStringResource("Mars_Image_Personal_UploadServer");
	public static String URL_IMAGE_MESSAGE_UPLOAD_API = UjTools.GetStringResource("Mars_Image_Message_UploadServer");

	

	/**
	 * Each key field holds the XXTEA output of one literal under another, computed once at class
	 * load; the helpers use that output, not the literal, as their key.
	 */
	private static String _en_en_key = XXTEA.Encrypt("9aapruc&","S4u?Hu");
	
	private static String _en_js_key =	XXTEA.Encrypt("-uy!WA=8sw","k3k8&3e=Es9U&Rax");
	/**
	 * The QuHash helpers below use the two "_q_" keys.
	 */
	private static String _en_js_q_key = XXTEA.Encrypt("=8sw","&3jax");
	
	private static String _en_reply_key = XXTEA.Encrypt("9*uvatu","ey*Stu9a");
	private static String _en_reply_q_key = XXTEA.Encrypt("atu","8*+=");
    
    /**
     * QuHash-encrypts a value under _en_js_q_key; the result depends only on value and that fixed
     * key.
     */
    public static String En_EncryptString(String value){
    	return QuHash.Encrypt(value,_en_js_q_key);
    }
    
    /**
     * Replies are decrypted under _en_reply_q_key, which differs from the outgoing key, so text
     * from En_EncryptString cannot be read back with this method.
     */
    public static String Decrypt_Reply(String value){
    	return QuHash.Decrypt(value,_en_reply_q_key);
    }
    
    /**
     *  取得協定加密KEY
     */
    public static String En_ProtoString(){
    	// The plain text is "r,666-r,3", so its first two fields always sum to 666; for example r
    	// = 100 gives "100,566,3", which is then XXTEA-encrypted under _en_en_key, so each call
    	// with a new r yields a different string.
    	int r=Random.GetRandom();
		String Tmp=String.format("%d,%d,%d",r,(666 - r),3);
		return XXTEA.Encrypt(Tmp,_en_en_key);
    }
    
	/**
	 * Many requests have a reply one higher, but not all (0x002b pairs with 0x002d, 0x0028 with
	 * 0x002a), so always use the named reply constant rather than adding 1.
	 */
	public static final int LOGIN = 						0x0030;	
	public static final int LOGIN_REPLY = 					0x0031;
	public static final int BATCHCOMMAND =					0x0032;	
	public static final int BATCHCOMMAND_REPLY = 			0x0033;
	public static final int VERIFYDESIGNVERSION = 			0x0034;	
	public static final int VERIFYDESIGNVERSION_REPLY = 	0x0035;
	public static final int GMINSTRUCTION = 				0x0036;
	public static final int GMINSTRUCTION_REPLY = 			0x0037;
	/**
	 * This reply has no matching request constant.
	 */
	public static final int SERVICEERROR_REPLY = 			0x0038;
	public static final int SIMULATETOKEN = 				0x002e;	
	public static final int SIMULATETOKEN_REPLY = 			0x002f;
	public static final int SENDLOGTOSERVER   									= 0x001e;		// 傳送Log給Server之協定號
	public static final int SENDLOGTOCLIENT   									= 0x001f;		// 傳送Log給Client之協定號
	public static final int REQUESTHASHEDACCOUNTIDBYPLAYERID   					= 0x002b;		// 使用PlayerID取得HashedAccountID之協定號
	public static final int REQUESTHASHEDACCOUNTIDBYPLAYERID_REPLY   			= 0x002d;		// 使用PlayerID取得HashedAccountID時，伺服器回傳訊息協定號
	public static final int REQUESTHASHEDACCOUNTID   							= 0x0028;		// 請求取得HashedAccountID之協定號
	public static final int REQUESTHASHEDACCOUNTIDBYSNS   						= 0x0029;		// 使用SNS Token取得HashedAccountID之協定號
	public static final int REQUESTHASHEDACCOUNTID_REPLY   						= 0x002a;		// 請求取得HashedAccountID時，伺服器回傳訊息協定號
	public static final int REQUESTBINDPLATFORM   								= 0x0024;		// 請求綁定第三方平台帳號之協定號
	public static final int REQUESTBINDPLATFORM_REPLY   						= 0x0025;		// 請求綁定第三方平台帳號時，伺服器回復訊息協定號
	public static final int LOGINBYHASHEDACCOUNTID   							= 0x002c;		// 使用hashedAccountID登入之協定號
	
	/**
	 * These replies are decimal numbers far from their requests: 0x0050 pairs with 801, while
	 * 0x0051 is a separate request with reply 811.
	 */
	public static final int REQUESTMOBILEMAILACCOUNT   							= 0x0050;		// 請求取得MobileMailAccount之協定號
	public static final int REQUESTMOBILEMAILACCOUNT_REPLY   					= 801;		// 請求取得MobileMailAccount時，伺服器回傳訊息協定號
	public static final int REQUESTMOBILEMAILACCOUNTBYSNS   					= 0x0051;		// 使用SNS Token取得MobileMailAccount之協定號
	public static final int REQUESTMOBILEMAILACCOUNTBYSNS_REPLY   				= 811;		// 使用SNS Token取得MobileMailAccount時，伺服器回傳訊息協定號
	public static final int LOGINBYMOBILEMAILACCOUNT   							= 0x0052;		// 使用MobileMailAccount登入之協定號
	public static final int LOGINBYMOBILEMAILACCOUNT_REPLY   					= 821;		// 使用MobileMailAccount登入時，伺服器回傳訊息協定號
	public static final int MODIFYMOBILEMAILACCOUNTPASSWORD   					= 0x0054;		// 修改密碼之協定號
	public static final int MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY   			= 841;		// 修改密碼時，伺服器回傳訊息協定號
	public static final int UJAPI_REPLY   										= 0x0055;		// ujapi 測試用協定號
	

	
	public static final int UJWEB_BILLING_GETTOKEN   							= 0x0056;		// UJWeb儲值取得Token之協定號
	public static final int UJWEB_BILLING_GETTOKEN_REPLY   						= 0x0057;		// UJWeb儲值取得Token回復協定號
	
	public static final int RequestTelephoneVerifyStatus   						= 0x0058;		// 手機檢查協定號
	public static final int RequestTelephoneVerifyStatus_reply   				= 0x0059;		// 手機檢查回復協定號
	
	public static final int RequestTelephoneBindAction   						= 0x005A;		// 手機認證協定號
	public static final int RequestTelephoneBindAction_reply   					= 0x005B;		// 手機認證回復協定號
	
	public static final int RequestTelephonePassAction   						= 0x005C;		// 手機通過協定號
	public static final int RequestTelephonePassAction_reply   					= 0x005D;		// 手機通過回復協定號
		
	/**
	 * 0x0053 sits between 0x0052 and 0x0054 above; its reply 831 follows the same decimal pattern.
	 */
	public static final int FORGOTMOBILEMAILACCOUNT   							= 0x0053;		// 忘記密碼協定號
	public static final int FORGOTMOBILEMAILACCOUNT_REPLY   					= 831;		// 忘記密碼回復協定號
	
	// 語音專用
	public static final int RequestUploadSessionKey   							= 0x005E; 	// 請求更新SessionKey
	public static final int RequestUploadSessionKey_reply   					= 0x005F; 	// 請求更新SessionKey回覆
	
	// 款值轉點
	public static final int REQUESTHASHEDACCOUNTIDBYSNSV2   					= 0x0048;		// 使用SNS Token取得HashedAccountID之協定號
	public static final int REQUESTHASHEDACCOUNTIDV2   							= 0x0045;		// 請求取得HashedAccountID之協定號
	public static final int MODIFYPLAYERIDPASSWORD   							= 0x0046;		// PlayerID修改密碼之協定號
	public static final int MODIFYPLAYERIDPASSWORD_REPLY   						= 0x0047;		// PlayerID修改密碼時，伺服器回傳訊息協定號
	public static final int BILLINGACTIONV2   									= 0x0043;		// 款值轉點扣款之協定號
	public static final int BILLINGACTIONV2_REPLY   							= 0x0044;		// 款值轉點扣款時，伺服器回復訊息協定號
	
	public static final int GETWEBVIEWUJTOKEN   								= 0x003F;		// 取得WebViewUJToken之協定號
	public static final int GETWEBVIEWUJTOKEN_REPLY   							= 0x0040;		// 取得WebViewUJToken時，伺服器回傳訊息協定號
	
	public static final int REGISTERPUSHSERVICEID   							= 0x0041;		// 更新push所需之ID
	public static final int REGISTERPUSHSERVICEID_REPLY   						= 0x0042;		// 更新push所需之ID之回復協定號
	
	public static final int BILLINGACTION_MULTICHAR   							= 0x0049;	// 多角色儲值扣款
	public static final int BILLINGACTION_MULTICHAR_REPLY   					= 0x004A;	// 多角色儲值扣款回復協定號
	
	/***************************************** 語音Server **************************************/
	public static final int HostInfoAction										= 0x0067;  // 取得HostName
	public static final int HostInfoAction_reply								= 0x0068;  // 取得HostName回覆協定號
	
	/***************************************** 以下為steamPC用 **************************************/
	public static final int SteamAction											= 0x0069;  // Steam取得Token
	public static final int SteamAction_reply									= 0x006a;  // Steam取得Token回復協定號
	
	public static final int REQUESTSETNICKNAME									= 0x0065; // 請求修改暱稱
	public static final int REQUESTSETNICKNAME_REPLY							= 0x0066; // 請求修改暱稱回覆協定號
}
