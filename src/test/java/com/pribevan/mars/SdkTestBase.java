package com.pribevan.mars;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.service.MarsService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game's activity and the Mars service stand-in, with the SDK pointed at it, and reads
 * what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase
{
	protected UnityPlayerNativeActivity activity;
	protected MarsService service;

	@Before
	public void StartGame() throws Exception
	{
		// The SDK's singletons outlive one test's application.
		for(String name : new String[]{"com.pribevan.mars.core.LoginMgr", "com.pribevan.mars.core.common.Prefs",
				"com.pribevan.mars.RealTimeVoice.HostInfoManager", "com.pribevan.mars.core.common.utils.WaitProgress",
				"com.pribevan.mars.net.NetMgr", "com.pribevan.mars.core.common.PermissionManager",
				"com.pribevan.mars.PartyTrack.PartyTrackPlugin", "com.pribevan.notification.NotificationMgr",
				"com.pribevan.notification.GcmNotificationMgr", "com.pribevan.mars.platform.FacebookPlatform",
				"com.pribevan.mars.facebook.FacebookPlugin", "com.pribevan.mars.GoogleIAB.GoogleIABPlugin",
				"com.pribevan.mars.view.ViewMgr", "com.pribevan.mars.facebook.FacebookPrefs"})
		{
			Field instance = Class.forName(name).getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		LoginMgr.ShowSuccessFrame = false;
		LoginMgr.DoScreenshot = false;
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		service = MarsService.Start();
		NetworkDefine.URL_MARS_SERVICE = service.Url("/mars");
		NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API = service.Url("/image/personal");
		NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API = service.Url("/image/message");
	}

	@After
	public void StopService() throws Exception
	{
		// Requests still on their way are answered within this test, not the next one.
		Field executor = NetMgr.class.getDeclaredField("_executor");
		executor.setAccessible(true);
		ExecutorService requests = (ExecutorService) executor.get(NetMgr.Instance());
		requests.shutdown();
		requests.awaitTermination(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		service.Stop();
		UnityPlayer.currentActivity = null;
	}

	/** The messages that the game received, each as its JSON array text. */
	protected List<String> Messages()
	{
		List<String> messages = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			messages.add(item.msg.substring(item.msg.indexOf(' ') + 1));
		return messages;
	}

	/** Runs the UI thread until done holds. */
	protected void WaitUntil(BooleanSupplier done, String what) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while(!done.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
				fail("waited in vain for " + what + "; the game received " + Messages());
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Runs the UI thread until the game has received count messages. */
	protected List<String> WaitForMessages(final int count) throws InterruptedException
	{
		WaitUntil(() -> Messages().size() >= count, count + " messages");
		return Messages();
	}
}
