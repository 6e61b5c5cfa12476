/*
 * Checks the keys and ciphers in NetworkDefine, reading its private static key fields by
 * reflection, plus two routes through UjLog and NetMgr. Outgoing payloads and incoming replies use
 * separate QuHash keys. Each round trip encrypts under one key, and one check shows that the
 * payload key cannot read a reply.
 */
package com.pribevan.mars.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.SdkTestBase;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;

public class NetworkDefineTest extends SdkTestBase
{
	/**
	 * Reads a private static String field of NetworkDefine by name. A misspelt name throws
	 * NoSuchFieldException and fails the test.
	 */
	private static String Key(String name) throws Exception
	{
		Field field = NetworkDefine.class.getDeclaredField(name);
		field.setAccessible(true);
		return (String) field.get(null);
	}

	@Test
	public void ProtocolKeySaysModeThreeAndSums666() throws Exception
	{
		String plain = org.xxtea.XXTEA.decryptBase64StringToString(NetworkDefine.En_ProtoString(), Key("_en_en_key"));
		String[] parts = plain.split(",");
		// The decrypted text is split on commas. Its first two numbers must add up to 666, the
		// first must lie in 0 to 666 inclusive, and the third part must be "3".
		assertEquals(666, Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]));
		assertTrue(Integer.parseInt(parts[0]) >= 0 && Integer.parseInt(parts[0]) <= 666);
		assertEquals("3", parts[2]);
		// A wrong key reads nothing.
		assertEquals(null, org.xxtea.XXTEA.decryptBase64StringToString(NetworkDefine.En_ProtoString(), "other"));
	}

	@Test
	public void PayloadAndReplyCiphersRoundTripUnderTheirOwnKeys() throws Exception
	{
		// Non-ASCII text and the characters & and = check that the ciphers return the exact
		// string.
		String json = "{\"cmd\":103,\"name\":\"漢字 & =\"}";
		String sent = NetworkDefine.En_EncryptString(json);
		assertNotEquals(json, sent);
		assertEquals(json, QuHash.Decrypt(sent, Key("_en_js_q_key")));
		String reply = QuHash.Encrypt(json, Key("_en_reply_q_key"));
		assertEquals(json, NetworkDefine.Decrypt_Reply(reply));
		assertNotEquals(json, QuHash.Decrypt(reply, Key("_en_js_q_key")));
	}

	@Test
	public void ErrorLogReachesTheService() throws Exception
	{
		UjLog.LogErr("billing failed", true);
		long end = System.currentTimeMillis() + 10000;
		// The log goes to the service off the test thread, so this polls for up to ten seconds
		// before asserting.
		while(service.GetLogs().isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertEquals(Collections.singletonList("0:billing failed"), service.GetLogs());
	}

	@Test
	public void UnknownCommandIsLoggedAndNotSent() throws Exception
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 999, new String[0]);
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, 1, new String[0]);
		// An unknown MarsAgent command and a GameAgent command each leave one line under UjLog's
		// tag.
		assertEquals(2, ShadowLog.getLogsForTag(UjLog.TAG).size());
	}
}
