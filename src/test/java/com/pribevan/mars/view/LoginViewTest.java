/*
 * Tests the SDK's login screens through their views. ViewMgr switches to a frame by number, and
 * views are found by resource name after the main looper is idled. Clicks and typed text then
 * drive the frames. Outcomes are checked in the game's messages, in toasts and dialogs, in
 * LoginMgr's state and in what UjLog wrote. Several tests first make a quick account by one-click
 * login and then open the login frame again.
 */
package com.pribevan.mars.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.pribevan.mars.SdkTestBase;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.handler.login.ModifyPlayerIdPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsV2Handler;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.view.frame.login.ReadmeFrameView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class LoginViewTest extends SdkTestBase
{
	private final LoginMgr login = LoginMgr.Instance();

	private View Find(String name)
	{
		// Idling first puts on screen any frame change posted by an earlier click. A name missing
		// from the current layout gives null, which several tests use to check that the login
		// frame is gone.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private void Click(String name)
	{
		Find(name).performClick();
	}

	private String Text(String name)
	{
		return ((TextView) Find(name)).getText().toString();
	}

	private void Type(String name, String text)
	{
		((EditText) Find(name)).setText(text);
	}

	private String Success()
	{
		// Reads LoginMgr's current token, session and pass key, so call it only after the login
		// has set them.
		return "[\"1\",\"Success\",\"" + LoginMgr.Instance().GetAccessToken() + "\",\"" + LoginMgr.Instance().GetLoginSession() + "\",\""
				+ LoginMgr.Instance().GetPassKey() + "\"]";
	}

	private void Confirm()
	{
		// Idling before the press shows the dialog, and idling after it runs the work that the
		// button posted.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The SDK's log holds none of these secrets. */
	private void AssertNotLogged(String... secrets)
	{
		// Scans every line under UjLog's tag for every given secret, naming the offending line
		// when one is found.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(UjLog.TAG))
			for(String secret : secrets)
				assertFalse(item.msg, item.msg.contains(secret));
	}

	/** One-click login without the login view, as the game may do. */
	private void QuickAccount() throws Exception
	{
		// One-click login sends Success and then a phone verification status of 0. None of the
		// password or tokens may appear in the SDK log.
		login.LoginByOneClickV2();
		WaitForMessages(2);
		assertEquals(Success(), Messages().get(0));
		assertEquals("[\"1\",\"TelephoneVerifyStatus\",\"0\"]", Messages().get(1));
		AssertNotLogged(login.GetOneClickPassword(), login.GetAccessToken(), login.GetLoginSession(), login.GetPassKey());
	}

	@Test
	public void ANewQuickAccountSeesItsPasswordThenStarts() throws Exception
	{
		ViewMgr.Instance().SwitchFrame(111);
		// On a fresh device the start button creates a quick account and shows its ID and password
		// before the game starts.
		Click("btn_startgame");
		WaitForMessages(1);
		assertEquals(login.GetPlayerID(), Text("acc_value_text"));
		assertEquals(login.GetOneClickPassword(), Text("pwd_value_text"));
		// The password text must be 20dp converted with the activity's display metrics, within
		// 0.01 pixel.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()),
				((TextView) Find("pwd_value_text")).getTextSize(), 0.01);
		// The saved picture shows the frame that the player sees (its panel; Robolectric's default
		// graphics draw no text), not an empty window.
		File[] pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		// Exactly one picture is saved, and its corner pixel must match the panel's colour.
		assertEquals(1, pictures.length);
		assertEquals(0xF0101820, BitmapFactory.decodeFile(pictures[0].getPath()).getPixel(0, 0));

		// A second press starts the game: a second Success, a toast, and the login UI closed.
		Click("btn_startgame");
		assertEquals(Success(), Messages().get(1));
		assertEquals("Logged in.", ShadowToast.getTextOfLatestToast());
		assertFalse(Find("btn_startgame") != null || login.IsLoginUI());
	}

	@Test
	public void AReturningQuickAccountStartsAtOnce() throws Exception
	{
		QuickAccount();
		// An account that already exists is shown at once, and a single press logs in.
		ViewMgr.Instance().SwitchFrame(111);
		assertEquals(login.GetPlayerID(), Text("acc_value_text"));
		Click("btn_startgame");
		WaitForMessages(3);
		assertEquals(Success(), Messages().get(2));
		assertFalse(Find("btn_startgame") != null || login.IsLoginUI());
	}

	@Test
	public void PasswordChangesAcceptedOrRefused() throws Exception
	{
		ViewMgr.Instance().SwitchFrame(111);
		Click("btn_startgame");
		WaitForMessages(1);
		Click("modify_password");
		// The old password field is filled with the one-click password.
		assertEquals(login.GetOneClickPassword(), Text("old_password"));
		Type("new_password", "newpass1");
		Type("confirm_password", "newpass1");
		Click("btn_confirm");
		// A matching pair is echoed to the game with 0 and the new password, and the frame then
		// shows it.
		assertEquals("[\"1\",\"ModifySuccess\",\"0\",\"newpass1\"]", WaitForMessages(2).get(1));
		assertEquals("newpass1", Text("pwd_value_text"));
		AssertNotLogged("newpass1");

		Click("modify_password");
		Type("new_password", "newpass2");
		Type("confirm_password", "other");
		Click("btn_confirm");
		WaitUntil(() -> "The passwords do not match.".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
		// Mismatched entries give a toast and an Error 71002 message.
		assertEquals("[\"1\",\"Error\",\"71002\"]", WaitForMessages(3).get(2));

		// From the quick frame, after the login, and back to it.
		Click("btn_back");
		ViewMgr.Instance().SwitchFrame(111);
		Click("btn_modifypwd_quick_text");
		WaitForMessages(4);
		Type("old_password", "newpass1");
		Type("new_password", "newpass3");
		Type("confirm_password", "newpass3");
		Click("btn_confirm");
		// The change through the quick frame succeeds as the fifth message, and the change-account
		// button is shown after it.
		assertEquals("[\"1\",\"ModifySuccess\",\"0\",\"newpass3\"]", WaitForMessages(5).get(4));
		assertTrue(Find("btn_change_acc").isShown());
	}

	@Test
	public void APasswordChangeReplyWithoutItsVersionStillSucceeds() throws Exception
	{
		// A reply with no version still gives ModifySuccess with the returned password.
		new ModifyPlayerIdPasswordHandler(NetworkDefine.MODIFYPLAYERIDPASSWORD)
				.ReplyDataHandler("{\"SVRCB\":{\"0\":{\"reply\":71,\"status\":\"0\",\"password\":\"newpass1\"}}}");
		assertEquals("[\"1\",\"ModifySuccess\",\"0\",\"newpass1\"]", WaitForMessages(1).get(0));
	}

	@Test
	public void AnUnreadableSnsReplyStartsNoLoginWithTheStoredAccount() throws Exception
	{
		QuickAccount();
		RequestHashedAccountIdBySnsV2Handler sns = new RequestHashedAccountIdBySnsV2Handler(NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2);
		// Setting resData and calling OnNetReply feeds an unreadable reply without the network.
		// The next phone verification request still answers 0 for the stored account.
		sns.resData = "busy";
		sns.OnNetReply();
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
		assertEquals("[\"1\",\"TelephoneVerifyStatus\",\"0\"]", WaitForMessages(3).get(2));
	}

	@Test
	public void BindFacebookAfterTheLoginWithAndWithoutDoubleLogin() throws Exception
	{
		AccessToken.setCurrentAccessToken(new AccessToken("device", "", "u1"));
		ViewMgr.Instance().SwitchFrame(111);
		// With a device token present, the Facebook button binds the new quick account, sending
		// BindSuccess with the player ID and 16.
		Click("btn_fb");
		WaitForMessages(2);
		assertEquals("[\"1\",\"BindSuccess\",\"" + login.GetPlayerID() + "\",\"16\"]", Messages().get(0));

		// Another device's quick account, bound to another Facebook user, with the double login.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
		AccessToken.setCurrentAccessToken(new AccessToken("device", "", "u2"));
		FacebookPlatform.SetGameFacebookAppId("game-app");
		FacebookPlatform.SetDoubleLogin(true);
		// This bind goes through the double login, so the game user ID becomes u2.
		Click("fb_btn_text");
		WaitForMessages(4);
		assertEquals("[\"1\",\"BindSuccess\",\"" + login.GetPlayerID() + "\",\"16\"]", Messages().get(2));
		assertEquals("u2", FacebookPlatform.GetGameFBUserID());
	}

	@Test
	public void ChangeAccountLogsInByFacebookOrGoesBack() throws Exception
	{
		ViewMgr.Instance().SwitchFrame(111);
		// Change account opens its frame, back returns from it, and the text link reopens it.
		// There the Facebook button logs in as u3 instead of binding.
		Click("btn_change_acc");
		Click("btn_back");
		Click("change_acc_text");
		AccessToken.setCurrentAccessToken(new AccessToken("device", "", "u3"));
		Click("btn_fb");
		WaitForMessages(1);
		assertEquals(Success(), Messages().get(0));
		assertFalse(Find("btn_startgame") != null || login.IsLoginUI());

		ViewMgr.Instance().SwitchFrame(111);
		// Exit sends LoginViewClose and removes the frame.
		Click("btn_exit");
		assertEquals("[\"1\",\"LoginViewClose\"]", Messages().get(Messages().size() - 1));
		assertNull(Find("btn_exit"));
	}

	@Test
	public void ViewMgrKeepsTheFrameForOneThisBuildLacks()
	{
		ViewMgr.Instance().SwitchFrame(111);
		// For frame 114, ViewMgr keeps frame 111 on screen.
		ViewMgr.Instance().SwitchFrame(114);
		assertTrue(Find("btn_startgame").isShown());
	}

	private String ReadmePage()
	{
		return shadowOf((WebView) Find("webview")).getLastLoadedUrl();
	}

	@Test
	public void ReadmeByLanguageClosesToItsOpener() throws Exception
	{
		Field opener = ReadmeFrameView.class.getDeclaredField("_lastFrame");
		opener.setAccessible(true);
		// _lastFrame is static, so it is set to -1 first. Closing the readme then leaves no login
		// UI.
		opener.set(null, -1);
		ViewMgr.Instance().SwitchFrame(120);
		assertEquals("http://127.0.0.1:8080/rules/tw.html", ReadmePage());
		Click("close");
		assertFalse(Find("btn_startgame") != null || login.IsLoginUI());

		// Language 10 selects the English page, and the argument 111 makes frame 111 the one to
		// return to.
		UjTools.SetSDKLanguage(10);
		ViewMgr.Instance().SwitchFrame(120, false, true, new Object[]{111});
		assertEquals("http://127.0.0.1:8080/rules/en.html", ReadmePage());
		// The back key, as the WebView hands it to its key listener.
		Field listeners = View.class.getDeclaredField("mListenerInfo");
		listeners.setAccessible(true);
		// The key listener is read from View's private fields, because the test calls it directly.
		Object info = listeners.get(Find("webview"));
		Field keyListener = info.getClass().getDeclaredField("mOnKeyListener");
		keyListener.setAccessible(true);
		((View.OnKeyListener) keyListener.get(info)).onKey(Find("webview"), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key raises a confirmation dialog while the page stays shown. Confirming returns
		// to frame 111.
		assertTrue(Find("webview").isShown());
		Confirm();
		assertTrue(Find("btn_startgame").isShown());
	}

	@Test
	@Config(qualifiers = "zh-rHK")
	public void ReadmeForHongKong()
	{
		// The zh-rHK qualifier selects the Hong Kong page.
		ViewMgr.Instance().SwitchFrame(120);
		assertEquals("http://127.0.0.1:8080/rules/hk.html", ReadmePage());
	}

	@Test
	public void MobileMailPasswordChange() throws Exception
	{
		QuickAccount();
		// The service gets a mail account. Command 84 carries an empty first argument, the
		// address, the old password and the new one.
		service.AddMobileMailAccount("a@game.example", "old");
		ViewMgr.Instance().SwitchFrame(111);
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 84, new String[]{"", "a@game.example", "wrong", "new"});
		// A wrong old password sends Error with 4 and 1, and toasts Error 1.
		assertEquals("[\"1\",\"Error\",\"4\",\"1\"]", WaitForMessages(3).get(2));
		assertEquals("Error 1", ShadowToast.getTextOfLatestToast());

		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 84, new String[]{"", "a@game.example", "old", "new"});
		WaitUntil(() -> "Mail account password changed.".equals(ShadowToast.getTextOfLatestToast()), "the change");
		// The right password shows a toast and a dialog. Confirming clears the player ID and shows
		// the login frame again.
		Confirm();
		assertEquals("", login.GetPlayerID());
		assertTrue(Find("btn_startgame").isShown());
	}
}
