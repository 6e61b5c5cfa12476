/*
 * Drives ServiceReplyResolver directly with hand-built JSON replies and checks two outputs: the
 * toast shown to the player and the JSON message sent to the game. ErrorResolve reads the error
 * code under key "0" of a reply whose "reply" value is "56". StatusResolve reads "status" and, for
 * 41004, also "platformErrorCode". Codes without their own text fall back to a generic toast, or
 * leave the previous toast standing.
 */
package com.pribevan.mars.net.marsagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.pribevan.mars.SdkTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceReplyResolverTest extends SdkTestBase
{
	private String Last()
	{
		// Idling first lets messages that the resolver posted to the main thread be counted.
		// Returns an empty string when nothing has been sent yet.
		shadowOf(Looper.getMainLooper()).idle();
		return Messages().isEmpty() ? "" : Messages().get(Messages().size() - 1);
	}

	@Test
	public void ErrorCodesAreToastedAndSent() throws Exception
	{
		String[][] codes = {{"23", "The player ID is not valid."}, {"24", "The player ID is not in ID format."},
				{"22", "The player ID was not found."}, {"12", "The session timed out."}, {"20", "The server is under maintenance."},
				{"28", "Server authentication error."}, {"30", "Please update the game."}, {"17", "The session is not valid."},
				{"19", "The pass key is not valid."}, {"99", "Error 99"}, {"21", "Error 99"}};
		// Each code must both reach the game as an Error message and set the toast. Codes 99 and
		// 21 share the generic "Error 99" text. The code is used as the assertion message, so a
		// failure names it.
		for(String[] code : codes)
		{
			ServiceReplyResolver.ErrorResolve(new JSONObject().put("reply", "56").put("0", code[0]).put("1", "detail"));
			assertEquals(code[0], "[\"1\",\"Error\",\"" + code[0] + "\"]", Last());
			assertEquals(code[0], code[1], ShadowToast.getTextOfLatestToast());
		}
		int sent = Messages().size();
		// A reply value other than "56" is ignored and adds no message.
		ServiceReplyResolver.ErrorResolve(new JSONObject().put("reply", "47").put("0", "23"));
		assertEquals(sent, Messages().size());
	}

	@Test
	public void AStalePasswordVersionIsSentAtOnceOrAfterTheDialog() throws Exception
	{
		JSONObject stale = new JSONObject().put("reply", "56").put("0", "32");
		// With no player logged in on the login frame, the stale password version is sent at once.
		ServiceReplyResolver.ErrorResolve(stale);
		assertEquals("[\"1\",\"PasswordHadBeenModified\",\"32\"]", Last());

		LoginMgr.Instance().SetPlayerID("P1");
		ViewMgr.Instance().SwitchFrame(111);
		shadowOf(Looper.getMainLooper()).idle();
		// With a player ID set and frame 111 on screen, the same reply first raises a dialog, and
		// nothing is sent until its positive button is pressed. That press also clears the player
		// ID and leaves the login UI up.
		ServiceReplyResolver.ErrorResolve(stale);
		assertEquals(1, Messages().size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[\"1\",\"PasswordHadBeenModified\",\"32\"]", Last());
		assertEquals(2, Messages().size());
		assertEquals("", LoginMgr.Instance().GetPlayerID());
		assertTrue(LoginMgr.Instance().IsLoginUI());
	}

	@Test
	public void StatusesAreToastedAndSent() throws Exception
	{
		String[][] platformCodes = {{"1", "The account is not valid."}, {"2", "Wrong password."},
				{"3", "The account is blocked for a while."}, {"4", "Parameter error."}, {"5", "Community sign-in failed."}};
		for(String[] code : platformCodes)
		{
			ServiceReplyResolver.StatusResolve(new JSONObject().put("status", "41004").put("platformErrorCode", code[0]));
			assertEquals("[\"1\",\"Error\",\"41004\",\"" + code[0] + "\"]", Last());
			assertEquals(code[1], ShadowToast.getTextOfLatestToast());
		}
		int sent = Messages().size();
		// An unknown platform code and status 0 both send nothing.
		ServiceReplyResolver.StatusResolve(new JSONObject().put("status", "41004").put("platformErrorCode", "9"));
		ServiceReplyResolver.StatusResolve(new JSONObject().put("status", "0"));
		assertEquals(sent, Messages().size());

		ServiceReplyResolver.StatusResolve(new JSONObject().put("status", "36007"));
		assertEquals("That account is bound to another player.", ShadowToast.getTextOfLatestToast());
		// An unknown status is still sent to the game, but it leaves the earlier toast in place.
		ServiceReplyResolver.StatusResolve(new JSONObject().put("status", "12345"));
		assertEquals("[\"1\",\"Error\",\"12345\"]", Last());
		assertEquals("That account is bound to another player.", ShadowToast.getTextOfLatestToast());
	}
}
