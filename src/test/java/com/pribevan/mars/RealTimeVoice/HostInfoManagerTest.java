/*
 * Checks how HostInfoManager keeps host entries in the "AllHostInfo" preference and what it tells
 * the game under platform "10". Each entry holds information, recentImage, version and updateTime.
 * CheckHostInfo, CommitHostInfo, recent-image upload and delete each end in one message, and the
 * tests wait for these by count.
 */
package com.pribevan.mars.RealTimeVoice;

import static org.junit.Assert.assertEquals;

import com.pribevan.mars.SdkTestBase;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class HostInfoManagerTest extends SdkTestBase
{
	/**
	 * Parses the whole stored text and returns one host's entry. It throws if the host is absent.
	 */
	private JSONObject Stored(String hostID) throws Exception
	{
		return new JSONObject(Prefs.Instance().GetValue("AllHostInfo", "")).getJSONObject(hostID);
	}

	@Test
	public void CheckUnknownHostGivesVersionZeroAndAnEmptyEntry() throws Exception
	{
		HostInfoManager.Instance().CheckHostInfo("H1");
		// An unknown host gets version 0, and an entry with empty information and an empty image
		// list is stored.
		assertEquals("[\"10\",\"SendHostInfo\",\"H1\",\"0\"]", WaitForMessages(1).get(0));
		assertEquals("{}", Stored("H1").getString("information"));
		assertEquals("[]", Stored("H1").getString("recentImage"));
	}

	@Test
	public void CheckKnownHostStoresAndSendsNewerDataOnceIn1800Seconds() throws Exception
	{
		// Another device committed information for H2 (service version 1).
		HostInfoManager.Instance().CommitHostInfo("H2", "{\"name\":\"a\"}");
		WaitForMessages(1);
		// An entry older than 1800 s asks again with its version 0.
		HostInfoManager.Instance().UpdateHostInfo("H2", "{}", "[]", 0);
		JSONObject all = new JSONObject(Prefs.Instance().GetValue("AllHostInfo", ""));
		// 1801 s is one past the 1800 s interval, so the next check asks the service again.
		all.getJSONObject("H2").put("updateTime", System.currentTimeMillis() / 1000 - 1801);
		Prefs.Instance().SetValue("AllHostInfo", all.toString());

		HostInfoManager.Instance().CheckHostInfo("H2");
		// The newer version 1 arrives with its information and image list and is stored.
		assertEquals("[\"10\",\"SendHostInfo\",\"H2\",\"1\",\"{\\\"name\\\":\\\"a\\\"}\",\"[]\"]", WaitForMessages(2).get(1));
		assertEquals(1, Stored("H2").getInt("version"));

		// Within the interval nothing is asked: the next reply the game gets is the commit's.
		HostInfoManager.Instance().CheckHostInfo("H2");
		HostInfoManager.Instance().CommitHostInfo("H2", "{}");
		assertEquals("[\"10\",\"CommitInfoResult\",\"1\"]", WaitForMessages(3).get(2));
	}

	@Test
	public void CommitIsSavedOnlyWhenTheServiceAccepts() throws Exception
	{
		HostInfoManager.Instance().CheckHostInfo("H3");
		WaitForMessages(1);
		// CheckHostInfo first creates the entry. The accepted commit then writes to it, raising
		// its version from 0 to 1.
		HostInfoManager.Instance().CommitHostInfo("H3", "{\"v\":1}");
		assertEquals("[\"10\",\"CommitInfoResult\",\"1\"]", WaitForMessages(2).get(1));
		assertEquals("{\"v\":1}", Stored("H3").getString("information"));
		assertEquals(1, Stored("H3").getInt("version"));

		// The service refuses a commit without a host ID.
		HostInfoManager.Instance().CommitHostInfo("", "{\"v\":2}");
		assertEquals("[\"10\",\"CommitInfoResult\",\"0\"]", WaitForMessages(3).get(2));
		assertEquals("{\"v\":1}", Stored("H3").getString("information"));
	}

	@Test
	public void RecentImageUploadThenDeleteOnTheServiceAndLocally() throws Exception
	{
		Prefs.Instance().SetValue("PlayerID", "P");
		Files.write(new File(activity.getCacheDir(), "RecentImage").toPath(), new byte[]{1, 2, 3});
		HostInfoManager.Instance().CheckHostInfo("P_1_2");
		WaitForMessages(1);
		// The upload names the image from its file name, the player ID and the two args.
		// RecentImage, P, 1 and 2 give "RecentImage_P_1_2" in host P_1_2's list, at version 1.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ImagePersonalUploadAgent, 1, new String[]{"RecentImage", "1", "2"});
		assertEquals("[\"10\",\"SendHostInfo\",\"P_1_2\",\"1\",\"{}\",\"[\\\"RecentImage_P_1_2\\\"]\"]", WaitForMessages(2).get(1));

		// Command 33 deletes that image. The game first gets the host at version 2 with an empty
		// list, then the result "1".
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 33, new String[]{"P_1_2", "RecentImage_P_1_2"});
		List<String> messages = WaitForMessages(4);
		assertEquals("[\"10\",\"SendHostInfo\",\"P_1_2\",\"2\",\"{}\",\"[]\"]", messages.get(2));
		assertEquals("[\"10\",\"DeleteRecentImageResult\",\"1\"]", messages.get(3));

		// A host that the service does not know is refused and kept as it is.
		HostInfoManager.Instance().CreateEmtpyHostInfo("X");
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 33, new String[]{"X", "a.png"});
		assertEquals("[\"10\",\"DeleteRecentImageResult\",\"0\"]", WaitForMessages(5).get(4));
		// The refused delete leaves X at the version 0 that CreateEmtpyHostInfo gave it.
		assertEquals(0, Stored("X").getInt("version"));
	}

	@Test
	public void SyncAllHostInfoSendsTheStoredText() throws Exception
	{
		HostInfoManager.Instance().CreateEmtpyHostInfo("H4");
		HostInfoManager.Instance().SyncAllHostInfo();
		String message = Messages().get(0);
		// Argument index 2 of the sync message is the preference text, unchanged.
		assertEquals(Prefs.Instance().GetValue("AllHostInfo", ""), new org.json.JSONArray(message).getString(2));
	}
}
