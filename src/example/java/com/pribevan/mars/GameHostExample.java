/*
 * Drives the SDK's public calls in the order a game would make them, and after each one prints the
 * messages the game received. Print asks WaitForMessages for the running total of messages and
 * prints only the new slice, so _printed must advance in step with the calls. The login part
 * switches to a frame and clicks views by resource name through Tap.
 */
package com.pribevan.mars;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribevan.mars.RealTimeVoice.HostInfoManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The game's part, as its scripts would play it, with the Mars service stand-in: prints every
 * message that the game receives. Run: mvn -B test -Dtest=GameHostExample
 */
public class GameHostExample extends SdkTestBase
{
	/**
	 * Counts the messages already printed. After two calls of one message each it is 2, so the
	 * third Print shows entry 2 only.
	 */
	private int _printed = 0;

	private void Print(String call, int messages) throws InterruptedException
	{
		System.out.println(call);
		// Waits for the running total rather than this call's count, because earlier messages stay
		// in the list; subList then drops them.
		for(String message : WaitForMessages(_printed + messages).subList(_printed, _printed + messages))
			System.out.println("  game receives " + message);
		_printed += messages;
	}

	@Test
	public void Play() throws Exception
	{
		// LoginMgr.GetPlayerID reads this same Prefs key; it matches the 1001 prefix of the host
		// ids below.
		Prefs.Instance().SetValue("PlayerID", "1001");

		HostInfoManager.Instance().CheckHostInfo("1001_1_7");
		Print("game calls HostInfoManager.CheckHostInfo(\"1001_1_7\")", 1);

		HostInfoManager.Instance().CommitHostInfo("1001_1_7", "{\"title\":\"Evening raid\"}");
		Print("game calls HostInfoManager.CommitHostInfo(\"1001_1_7\", ...)", 1);

		// Writes four bytes that begin like a PNG into the cache directory, under the name the
		// command passes first.
		Files.write(new File(activity.getCacheDir(), "Icon").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ImagePersonalUploadAgent, 1, new String[]{"Icon", "1", "7"});
		Print("game calls NetMgr.TransmitCmd(ImagePersonalUploadAgent, 1, {\"Icon\", \"1\", \"7\"})", 1);

		HostInfoManager.Instance().SyncAllHostInfo();
		Print("game calls HostInfoManager.SyncAllHostInfo()", 1);

		// The login view; the player logs in by one click and sees the new account's password.
		ViewMgr.Instance().SwitchFrame(111);
		Tap("btn_startgame");
		Print("game calls ViewMgr.SwitchFrame(111); the player taps Start Game", 1);
		// Read after Print has waited for the login's message, by which time the account is stored
		// in Prefs.
		System.out.println("  the success frame shows account " + LoginMgr.Instance().GetPlayerID() + ", password " + LoginMgr.Instance().GetOneClickPassword());
		Tap("btn_startgame");
		Print("the player taps Start Game on the success frame", 1);
	}

	private void Tap(String name)
	{
		// Runs the main looper's pending tasks first, so views added by posted UI work exist
		// before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// getIdentifier returns 0 for an unknown name, and findViewById then gives null.
		activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
	}
}
