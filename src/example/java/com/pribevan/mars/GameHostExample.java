package com.pribevan.mars;

import com.pribevan.mars.RealTimeVoice.HostInfoManager;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The game's part, as its scripts would play it, with the Mars service stand-in: prints every
 * message that the game receives. Run: mvn -B test -Dtest=GameHostExample
 */
public class GameHostExample extends SdkTestBase
{
	private int _printed = 0;

	private void Print(String call, int messages) throws InterruptedException
	{
		System.out.println("game calls " + call);
		for(String message : WaitForMessages(_printed + messages).subList(_printed, _printed + messages))
			System.out.println("  game receives " + message);
		_printed += messages;
	}

	@Test
	public void Play() throws Exception
	{
		Prefs.Instance().SetValue("PlayerID", "1001");

		HostInfoManager.Instance().CheckHostInfo("1001_1_7");
		Print("HostInfoManager.CheckHostInfo(\"1001_1_7\")", 1);

		HostInfoManager.Instance().CommitHostInfo("1001_1_7", "{\"title\":\"Evening raid\"}");
		Print("HostInfoManager.CommitHostInfo(\"1001_1_7\", ...)", 1);

		Files.write(new File(activity.getCacheDir(), "Icon").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ImagePersonalUploadAgent, 1, new String[]{"Icon", "1", "7"});
		Print("NetMgr.TransmitCmd(ImagePersonalUploadAgent, 1, {\"Icon\", \"1\", \"7\"})", 1);

		HostInfoManager.Instance().SyncAllHostInfo();
		Print("HostInfoManager.SyncAllHostInfo()", 1);
	}
}
