package com.pribevan.mars.service;

import com.facebook.GraphRequest;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.net.NetworkDefine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Mars game service, which is not served: a small HTTP server on 127.0.0.1 that
 * speaks the SDK's protocol (form fields "key" and "data" under the protocol's ciphers, replies
 * QuHash-encrypted) and keeps its state in memory: accounts (a quick account per device, created
 * by the one-click login, or a Facebook one), sessions, host information, uploaded images, logs and
 * the Google orders it credited. Facebook tokens are checked with Facebook's "debug_token". Its
 * Google public key and mobile-mail accounts are settings (SetGooglePublicKey,
 * AddMobileMailAccount).
 * Paths: /mars (the commands), /image/personal and /image/message (uploads).
 */
public class MarsService
{
	private final HttpServer _server;
	private final Map<String, JSONObject> _hosts = new HashMap<>();
	private final Map<String, byte[]> _images = new HashMap<>();
	private final List<String> _logs = new ArrayList<>();
	private final List<String> _creditedOrders = new ArrayList<>();
	private String _googlePublicKey = "";
	private final Map<String, Account> _quickAccounts = new HashMap<>();
	private final List<Account> _accounts = new ArrayList<>();
	private final Map<String, Account> _sessions = new HashMap<>();
	private final Map<String, String> _mobileMailAccounts = new HashMap<>();

	private static class Account
	{
		String accountId;
		String playerId;
		String password = "";
		boolean oneClickPassword = true;
		int passwordVersion = 1;
		String facebookUser = null;
		boolean isNew = true;
	}

	/**
	 * Starts on a free port of 127.0.0.1.
	 */
	public static MarsService Start() throws IOException
	{
		return new MarsService();
	}

	private MarsService() throws IOException
	{
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/mars", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				OnCommand(exchange);
			}
		});
		_server.createContext("/image/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				OnUpload(exchange);
			}
		});
		_server.start();
	}

	public String Url(String path)
	{
		return "http://127.0.0.1:" + _server.getAddress().getPort() + path;
	}

	public void Stop()
	{
		_server.stop(0);
	}

	public synchronized void SetGooglePublicKey(String key)
	{
		_googlePublicKey = key;
	}

	public synchronized void AddMobileMailAccount(String mail, String password)
	{
		_mobileMailAccounts.put(mail, password);
	}

	/** The log lines received, as "type:text". */
	public synchronized List<String> GetLogs()
	{
		return new ArrayList<>(_logs);
	}

	private void OnCommand(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = ParseForm(new String(ReadAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		JSONObject request;
		try
		{
			if(!CheckProtoKey(form.get("key")))
			{
				Send(exchange, 400, "bad key");
				return;
			}
			request = new JSONObject(QuHash.Decrypt(form.get("data"), Key("_en_js_q_key")));
		}
		catch (Exception e)
		{
			Send(exchange, 400, "bad data");
			return;
		}

		JSONObject reply;
		try
		{
			synchronized (this)
			{
				reply = Answer(request);
			}
		}
		catch (JSONException e)
		{
			Send(exchange, 500, e.getMessage());
			return;
		}
		if(reply == null)
		{
			Send(exchange, 404, "unknown command");
			return;
		}
		Send(exchange, 200, QuHash.Encrypt(reply.toString(), Key("_en_reply_q_key")));
	}

	/**
	 * The key field is XXTEA of "r,666-r,mode"; the data must be in mode QUHASH.
	 */
	private boolean CheckProtoKey(String key)
	{
		String plain = org.xxtea.XXTEA.decryptBase64StringToString(key, Key("_en_en_key"));
		if(plain == null)
			return false;
		String[] parts = plain.split(",");
		return parts.length == 3
				&& Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) == 666
				&& Integer.parseInt(parts[2]) == NetworkDefine.QUHASH;
	}

	private JSONObject Answer(JSONObject request) throws JSONException
	{
		JSONObject cb = new JSONObject();
		String index = "1";
		switch(request.getInt("cmd"))
		{
			case NetworkDefine.REQUESTHASHEDACCOUNTIDV2:
			case NetworkDefine.LOGINBYHASHEDACCOUNTID:
			case NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2:
			case NetworkDefine.REQUESTBINDPLATFORM:
			case NetworkDefine.MODIFYPLAYERIDPASSWORD:
			case NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD:
			case NetworkDefine.RequestUploadSessionKey:
			case NetworkDefine.RequestTelephoneVerifyStatus:
				index = "0";
				AnswerAccount(request, cb);
				break;
			case NetworkDefine.HostInfoAction:
				AnswerHostInfo(request, cb);
				break;
			case 13:
				cb.put("status", request.getString("key").equals(_googlePublicKey) ? "0" : "1");
				break;
			case NetworkDefine.BILLINGACTIONV2:
				cb.put("status", CreditPurchase(request.getString("data"), request.getString("signature")));
				break;
			case NetworkDefine.SENDLOGTOSERVER:
				_logs.add(request.getString("type") + ":" + request.getString("log"));
				cb.put("status", "0");
				break;
			default:
				return null;
		}
		return new JSONObject().put("SVRCB", new JSONObject().put(index, cb));
	}

	/**
	 * The account commands. A failed check answers reply 56 with its error code (22 unknown
	 * player, 32 stale password version) or a non-zero status.
	 */
	private void AnswerAccount(JSONObject request, JSONObject cb) throws JSONException
	{
		int cmd = request.getInt("cmd");
		Account account = _sessions.get(request.getString("session"));
		switch(cmd)
		{
			case NetworkDefine.REQUESTHASHEDACCOUNTIDV2:
			{
				account = _quickAccounts.get(request.getString("session"));
				if(account == null)
				{
					account = NewAccount();
					account.password = UUID.randomUUID().toString().substring(0, 8);
					_quickAccounts.put(request.getString("session"), account);
				}
				cb.put("reply", "42").put("status", "0").put("platformId", "9").put("0", account.accountId).put("1", account.playerId)
						.put("2", account.isNew ? "1" : "0").put("3", account.oneClickPassword ? account.password : "")
						.put("4", Integer.toString(account.passwordVersion));
				account.isNew = false;
				return;
			}
			case NetworkDefine.LOGINBYHASHEDACCOUNTID:
				account = Find(request.getString("0"));
				if(account == null || !account.playerId.equals(request.getString("1")))
					cb.put("reply", "56").put("0", "22");
				else if(!request.getString("pwd_version").equals(Integer.toString(account.passwordVersion)))
					cb.put("reply", "56").put("0", "32");
				else
				{
					String session = UUID.randomUUID().toString();
					_sessions.put(session, account);
					cb.put("reply", "47").put("0", UUID.randomUUID().toString()).put("1", session).put("2", UUID.randomUUID().toString())
							.put("3", account.facebookUser == null ? "" : "_UJ_FB_");
				}
				return;
			case NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2:
			{
				String[] fields = request.getString("session").split(",");
				String user = FacebookUser(fields[4]);
				cb.put("reply", "42");
				if(!fields[1].equals("16") || user == null)
				{
					cb.put("status", "41004").put("platformErrorCode", "5");
					return;
				}
				account = FindByFacebook(user);
				if(account == null)
				{
					account = NewAccount();
					account.facebookUser = user;
				}
				cb.put("status", "0").put("platformId", "16").put("0", account.accountId).put("1", account.playerId)
						.put("2", account.isNew ? "1" : "0").put("3", "").put("4", user + "@fb").put("5", Integer.toString(account.passwordVersion));
				account.isNew = false;
				return;
			}
			default:
				break;
		}
		if(account == null)
		{
			cb.put("reply", "56").put("0", "17");
			return;
		}
		switch(cmd)
		{
			case NetworkDefine.REQUESTBINDPLATFORM:
			{
				String[] fields = request.getString("data").split(",");
				String user = FacebookUser(fields[3]);
				cb.put("reply", "37");
				if(!fields[1].equals("16") || user == null)
					cb.put("status", "41004").put("platformErrorCode", "5");
				else if(account.facebookUser != null)
					cb.put("status", "36003");
				else if(FindByFacebook(user) != null)
					cb.put("status", "36007");
				else
				{
					account.facebookUser = user;
					cb.put("status", "0").put("0", account.accountId).put("1", account.playerId).put("2", 16).put("3", 0).put("4", user + "@fb");
				}
				break;
			}
			case NetworkDefine.MODIFYPLAYERIDPASSWORD:
			{
				String password = request.getString("password");
				cb.put("reply", "71");
				if(!request.getString("oldpassword").equals(account.password))
					cb.put("status", "41004").put("platformErrorCode", "2");
				else if(password.isEmpty())
					cb.put("status", "71003");
				else if(!password.equals(request.getString("confirmPassword")))
					cb.put("status", "71002");
				else if(password.length() < 6)
					cb.put("status", "71001");
				else
				{
					account.password = password;
					account.oneClickPassword = false;
					account.passwordVersion++;
					cb.put("status", "0").put("password", password).put("pwd_version", Integer.toString(account.passwordVersion));
				}
				break;
			}
			case NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD:
			{
				String mail = request.getString("mobilemailaccount");
				boolean known = request.getString("mobilemailpassword").equals(_mobileMailAccounts.get(mail));
				if(known)
					_mobileMailAccounts.put(mail, request.getString("newmobilemailpassword"));
				cb.put("reply", "841").put("status", "0").put("code", known ? "0" : "1");
				break;
			}
			case NetworkDefine.RequestUploadSessionKey:
				cb.put("reply", "95").put("status", "0");
				break;
			default:
				cb.put("reply", "89").put("status", "0").put("verified", "0");
				break;
		}
	}

	private Account NewAccount()
	{
		Account account = new Account();
		account.accountId = "A" + (_accounts.size() + 1);
		account.playerId = Integer.toString(10000001 + _accounts.size());
		_accounts.add(account);
		return account;
	}

	private Account Find(String accountId)
	{
		for(Account account : _accounts)
		{
			if(account.accountId.equals(accountId))
				return account;
		}
		return null;
	}

	private Account FindByFacebook(String facebookUser)
	{
		for(Account account : _accounts)
		{
			if(facebookUser.equals(account.facebookUser))
				return account;
		}
		return null;
	}

	/** Asks Facebook whose token this is; null for a token it did not issue. */
	private static String FacebookUser(String token) throws JSONException
	{
		JSONObject info = new GraphRequest(null, "debug_token?input_token=" + token, "GET").executeAndWait().getJSONObject("data");
		return info.getBoolean("is_valid") ? info.getString("user_id") : null;
	}

	/**
	 * Credits a purchase signed with the Google key: "0", or "2" for a bad signature or an
	 * unpaid purchase, "3" for an order credited before.
	 */
	private String CreditPurchase(String data, String signature) throws JSONException
	{
		try
		{
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(_googlePublicKey))));
			verifier.update(data.getBytes(StandardCharsets.UTF_8));
			if(!verifier.verify(Base64.getDecoder().decode(signature)))
				return "2";
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return "2";
		}
		JSONObject purchase = new JSONObject(data);
		if(purchase.getInt("purchaseState") != 0)
			return "2";
		if(_creditedOrders.contains(purchase.getString("orderId")))
			return "3";
		_creditedOrders.add(purchase.getString("orderId"));
		return "0";
	}

	/**
	 * Action 1 reads a host (version 0 when unknown; information and recent images only when newer
	 * than the caller's version), 2 stores its information, 3 deletes one recent image.
	 */
	private void AnswerHostInfo(JSONObject request, JSONObject cb) throws JSONException
	{
		String hostID = request.optString("hostID");
		JSONObject host = _hosts.get(hostID);
		switch(request.getInt("action"))
		{
			case 1:
				if(host == null)
				{
					cb.put("status", "0").put("version", 0);
					break;
				}
				cb.put("status", "0").put("version", host.getInt("version"));
				if(host.getInt("version") > request.getInt("version"))
				{
					cb.put("information", host.getString("information"));
					cb.put("recentImage", host.getJSONArray("recentImage").toString());
				}
				break;
			case 2:
				if(hostID.isEmpty())
				{
					cb.put("status", "1");
					break;
				}
				host = Host(hostID);
				host.put("information", request.getString("information"));
				host.put("version", host.getInt("version") + 1);
				cb.put("status", "0");
				break;
			case 3:
				if(host == null)
				{
					cb.put("status", "2");
					break;
				}
				JSONArray images = host.getJSONArray("recentImage");
				JSONArray kept = new JSONArray();
				for(int i = 0; i < images.length(); i++)
				{
					if(!images.getString(i).equals(request.getString("fileName")))
						kept.put(images.getString(i));
				}
				host.put("recentImage", kept);
				host.put("version", host.getInt("version") + 1);
				cb.put("status", "0");
				break;
			default:
				cb.put("status", "1");
				break;
		}
	}

	private JSONObject Host(String hostID) throws JSONException
	{
		JSONObject host = _hosts.get(hostID);
		if(host == null)
		{
			host = new JSONObject().put("information", "{}").put("recentImage", new JSONArray()).put("version", 0);
			_hosts.put(hostID, host);
		}
		return host;
	}

	/**
	 * Stores the bytes under the file name. A personal image's download key is "personal/name", a
	 * message image's "message/day/name"; a "RecentImage_<host>" upload joins that host's recent
	 * images. An empty upload fails with status 1.
	 */
	private void OnUpload(HttpExchange exchange) throws IOException
	{
		byte[] data = ReadAll(exchange.getRequestBody());
		String query = exchange.getRequestURI().getRawQuery();
		String fileName = query == null ? "" : ParseForm(query).getOrDefault("fileName", "");
		boolean personal = exchange.getRequestURI().getPath().equals("/image/personal");
		JSONObject cb = new JSONObject();
		try
		{
			synchronized (this)
			{
				if(data.length == 0 || fileName.isEmpty())
				{
					cb.put("status", "1");
				}
				else
				{
					String key = personal ? "personal/" + fileName : "message/" + (System.currentTimeMillis() / 86400000L) + "/" + fileName;
					_images.put(key, data);
					if(personal && fileName.startsWith("RecentImage_"))
					{
						JSONObject host = Host(fileName.substring("RecentImage_".length()));
						host.getJSONArray("recentImage").put(fileName);
						host.put("version", host.getInt("version") + 1);
					}
					cb.put("status", "0").put("downloadKey", key);
				}
			}
			Send(exchange, 200, new JSONObject().put("SVRCB", new JSONObject().put("0", cb)).toString());
		}
		catch (JSONException e)
		{
			Send(exchange, 500, e.getMessage());
		}
	}

	/** Reads one of NetworkDefine's protocol keys, so that both ends share them. */
	private static String Key(String name)
	{
		try
		{
			Field field = NetworkDefine.class.getDeclaredField(name);
			field.setAccessible(true);
			return (String) field.get(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> ParseForm(String body) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		for(String pair : body.split("&"))
		{
			int at = pair.indexOf('=');
			if(at > 0)
				form.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
		}
		return form;
	}

	private static byte[] ReadAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
		return out.toByteArray();
	}

	private static void Send(HttpExchange exchange, int code, String text) throws IOException
	{
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
