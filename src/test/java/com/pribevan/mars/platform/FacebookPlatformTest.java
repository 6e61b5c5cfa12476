/*
 * Tests FacebookPlatform through the Facebook classes AccessToken and GraphRequest. AccessToken
 * holds the signed-in user. GraphRequest keeps static _friends and _requests lists, which tests
 * fill with addFriend and addAppRequest. What the platform hands to the game is caught by a
 * Callback that records success, cancel or error with its arguments. Facebook and AppEventsLogger
 * log lines are read through ShadowLog. The login tests continue into the game login through the
 * service and check the message the game receives.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.pribevan.mars.SdkTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookPlatformTest extends SdkTestBase
{
	private final List<String> heard = new ArrayList<>();

	@Before
	public void ListenAsTheGame() throws Exception
	{
		FacebookPlatform.Callback = new FacebookPlatform.MessageProcess() {
			public void doFacebookCallbackOnSuccess(String[] args) { heard.add("success " + Arrays.toString(args)); }
			public void doFacebookCallbackOnCancel(String[] args) { heard.add("cancel " + Arrays.toString(args)); }
			public void doFacebookCallbackOnError(String[] args) { heard.add("error " + Arrays.toString(args)); }
		};
		AccessToken.setCurrentAccessToken(null);
		for(String graph : new String[]{"_friends", "_requests"})
		{
			Field field = GraphRequest.class.getDeclaredField(graph);
			field.setAccessible(true);
			((List<?>) field.get(null)).clear();
		}
	}

	private void SignInOnDevice()
	{
		// A token with application ID "device" and user u1 counts as a Facebook sign-in on the
		// device.
		AccessToken.setCurrentAccessToken(new AccessToken("device", "", "u1"));
	}

	private List<String> Logged(String tag)
	{
		List<String> logged = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			logged.add(item.msg);
		return logged;
	}

	@Test
	public void LoginNeedsNetworkAndAnAccountThenLogsInByFacebook() throws Exception
	{
		ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network, Login returns false and calls no callback.
		shadowOf(network).setActiveNetworkInfo(null);
		assertFalse(FacebookPlatform.Instance().Login(new String[]{"public_profile"}));
		assertTrue(heard.isEmpty());

		shadowOf(network).setActiveNetworkInfo(connected);
		// With a network but no token, Login returns true and reports a cancel tagged Login.
		assertTrue(FacebookPlatform.Instance().Login(new String[]{"public_profile"}));
		assertEquals(Arrays.asList("cancel [Login]"), heard);

		SignInOnDevice();
		// With a token present, Login moves it to the login app ID set here and logs into the
		// game. The system UJUID becomes the user ID with @fb appended.
		FacebookPlatform.SetLoginFacebookAppId("login-app");
		FacebookPlatform.Instance().Login(new String[]{"public_profile"});
		assertEquals("login-app", AccessToken.getCurrentAccessToken().getApplicationId());
		LoginMgr login = LoginMgr.Instance();
		// The pass key is set only when the service's reply arrives, so the test waits for it
		// before building the expected Success message from LoginMgr's values.
		WaitUntil(() -> !login.GetPassKey().isEmpty(), "the login");
		assertEquals("[\"1\",\"Success\",\"" + login.GetAccessToken() + "\",\"" + login.GetLoginSession() + "\",\"" + login.GetPassKey() + "\"]",
				WaitForMessages(1).get(0));
		assertEquals("u1@fb", login.GetSysUJUID());

		FacebookPlatform.LogOut();
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void DoubleLoginSignsInToTheGameAppBeforeTheSuccess() throws Exception
	{
		SignInOnDevice();
		// With double login on, once Success arrives the token belongs to the game app and its
		// user is the game Facebook user ID.
		FacebookPlatform.SetDoubleLogin(true);
		FacebookPlatform.SetGameFacebookAppId("game-app");
		FacebookPlatform.Instance().Login(new String[]{"public_profile"});
		assertTrue(WaitForMessages(1).get(0).startsWith("[\"1\",\"Success\","));
		assertEquals("game-app", AccessToken.getCurrentAccessToken().getApplicationId());
		assertEquals("u1", FacebookPlatform.GetGameFBUserID());
	}

	@Test
	public void SharesNeedTheFacebookApp()
	{
		// Without the Facebook app installed, a share opens its store page instead.
		FacebookPlatform.ShareLink("https://game.example/event");
		assertEquals("market://details?id=com.facebook.katana", shadowOf(activity).getNextStartedActivity().getDataString());

		// Once the package is installed, link and photo shares succeed. The Facebook log records
		// the link with the image set just before it, and the photo's byte count.
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);
		FacebookPlatform.SetLoginFacebookAppLinkImg("https://game.example/icon.png");
		FacebookPlatform.ShareLink("https://game.example/event");
		FacebookPlatform.SharePhoto(new byte[]{1, 2, 3});
		assertTrue(heard.get(0).startsWith("success [Sharer, "));
		assertTrue(heard.get(1).startsWith("success [SharePhoto, "));
		assertTrue(Logged("Facebook").get(0).endsWith("link https://game.example/event image https://game.example/icon.png"));
		assertTrue(Logged("Facebook").get(1).endsWith("photo of 3 bytes"));
	}

	@Test
	public void FriendsAndGameRequests() throws Exception
	{
		SignInOnDevice();
		GraphRequest.addFriend("f1", "Ann", true);
		GraphRequest.addFriend("f2", "Bob", false);
		// Only the friend added with true, f1, enters the friend list, and its name can be looked
		// up by ID.
		FacebookPlatform.RequestFriendList();
		assertArrayEquals(new Object[]{"f1"}, FacebookPlatform.GetFriendList());
		assertEquals("Ann", FacebookPlatform.GetFriendName("f1"));

		// A game request sent with false goes to f2 alone, while one sent with true goes to f2 and
		// f1.
		FacebookPlatform.SendGameRequest("Join", "Come raid", false);
		FacebookPlatform.SendGameRequest("Join", "Come raid", true);
		assertEquals(Arrays.asList("success [FriendList]", "success [GameRequest, f2]", "success [GameRequest, f2, f1]"), heard);
	}

	@Test
	public void ReceivedGameRequestsAreListedAndDeleted() throws Exception
	{
		SignInOnDevice();
		JSONObject to = new JSONObject().put("id", "u1").put("name", "Me");
		GraphRequest.addAppRequest(new JSONObject().put("id", "r1").put("to", to)
				.put("from", new JSONObject().put("id", "f1").put("name", "Ann")).put("created_time", "2026-12-01"));
		GraphRequest.addAppRequest(new JSONObject().put("id", "r2").put("to", to).put("created_time", "2026-12-02"));
		// A request without a from object, r2, is dropped. The one kept takes From_User_Name from
		// its sender's name.
		FacebookPlatform.GetGameRequestList();
		assertEquals(1, FacebookPlatform.Instance().GetFacebookRequestDataList().size());
		assertEquals("Ann", FacebookPlatform.Instance().GetFacebookRequestDataList().get(0).From_User_Name);

		FacebookPlatform.DeleteGameRequest("r1");
		// Deleting the same request twice gives success and then an error for r1, and the
		// refreshed list is empty.
		FacebookPlatform.DeleteGameRequest("r1");
		FacebookPlatform.GetGameRequestList();
		assertEquals(0, FacebookPlatform.Instance().GetFacebookRequestDataList().size());
		assertEquals(Arrays.asList("success [Send_Request_Data]", "success [Delete_Request, r1]", "error [Delete_Request, r1]",
				"success [Send_Request_Data]"), heard);
	}

	@Test
	public void DoubleLoginKeepsTheGameAppToken()
	{
		// Before any double login, the game user ID is an empty string, not null.
		assertEquals("", FacebookPlatform.GetGameFBUserID());
		FacebookPlatform.SetDoubleLogin(true);
		// SetDoubleLogin writes through to FacebookPlugin's flag.
		assertTrue(com.pribevan.mars.facebook.FacebookPlugin.Instance().GetDoubleLogin());

		SignInOnDevice();
		LoginMgr.Instance().SetPlayerID("P7");
		FacebookPlatform.SetGameFacebookAppId("game-app");
		// With double login on, the permission request binds the logged-in player: the game gets
		// BindSuccess with the player ID and 16, and the token moves to the game app.
		com.pribevan.mars.facebook.FacebookPlugin.Instance().RequestExtendedPermission(1, new String[]{"public_profile"});
		assertEquals("u1", FacebookPlatform.GetGameFBUserID());
		assertEquals("game-app", AccessToken.getCurrentAccessToken().getApplicationId());
		assertEquals("[\"1\",\"BindSuccess\",\"P7\",\"16\"]", Messages().get(0));
	}

	@Test
	public void BoundToFacebookDirectlyOrThroughTheDeviceAccount()
	{
		assertFalse(FacebookPlatform.IsBindFacebook());
		// A bind platform of _UJ_FB_ counts as bound directly.
		LoginMgr.Instance().SetBindPlatform("_UJ_FB_");
		assertTrue(FacebookPlatform.IsBindFacebook());

		LoginMgr.Instance().SetBindPlatform("");
		LoginMgr.Instance().SetAccountID("A1");
		// A system UID ending in @fb counts only once the system account equals the account ID.
		// IsBindFacebook then holds even with an empty bind platform.
		LoginMgr.Instance().SetSysPribevanUID("12@fb");
		assertFalse(FacebookPlatform.IsBindSysFacebook());
		LoginMgr.Instance().SetSysAccount("A1");
		assertTrue(FacebookPlatform.IsBindSysFacebook());
		assertTrue(FacebookPlatform.IsBindFacebook());
	}

	@Test
	public void AppEventsKeepIntsSumValuesAndDropMalformedInfo()
	{
		FacebookPlatform.SetGameFacebookAppId("game-app");
		// Initialising logs an activation under the game app ID.
		FacebookPlatform.InitAppEventLogger();
		// Integer values are tagged (int) and other values appear plain, while an empty value to
		// sum is left out. A value to sum with empty info logs {}, and info that is not valid JSON
		// logs nothing.
		FacebookPlatform.LogEvent("level", "", "{\"level\":3,\"hero\":\"mage\",\"ratio\":1.5}");
		FacebookPlatform.LogEvent("buy", "4.99", "");
		FacebookPlatform.LogEvent("broken", "1", "{level");
		assertEquals(Arrays.asList("activate game-app", "level {hero=mage, level=3(int), ratio=1.5}", "buy 4.99 {}"),
				Logged(AppEventsLogger.TAG));
	}

	@Test
	public void MessagesReachTheCallbackByStatus()
	{
		// Statuses 1, 2 and 3 go to success, cancel and error. Any other status, here 9, reaches
		// no callback.
		FacebookPlatform.Instance().DoMessageProcess("1", new String[]{"a"});
		FacebookPlatform.Instance().DoMessageProcess("2", new String[]{"b"});
		FacebookPlatform.Instance().DoMessageProcess("3", new String[]{"c"});
		FacebookPlatform.Instance().DoMessageProcess("9", new String[]{"d"});
		assertEquals(Arrays.asList("success [a]", "cancel [b]", "error [c]"), heard);

		// With no callback set, the SDK log names the callback method that could not be called.
		FacebookPlatform.Callback = null;
		FacebookPlatform.Instance().DoMessageProcess("1", new String[]{"e"});
		assertTrue(Logged(UjLog.TAG).get(0).contains("doFacebookCallbackOnSuccess"));
	}
}
