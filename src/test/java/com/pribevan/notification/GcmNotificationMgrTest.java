/*
 * Robolectric tests that drive GcmNotificationMgr against the Google Play services and GCM stubs.
 * They cover registration and unregistration with the ids reported to Unity, the failures for
 * missing services and an empty sender, and how a push broadcast becomes a posted notification.
 * Messages to Unity are read back from the log under UnityPlayer.TAG, in the order they were sent.
 */
package com.pribevan.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pribevan.mars.SdkTestBase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

public class GcmNotificationMgrTest extends SdkTestBase
{
	/**
	 * The Play services stub counts services as present when this package is installed, so a test
	 * that needs them calls this first.
	 */
	private void InstallPlayServices()
	{
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(services);
	}

	/**
	 * The tests index into this list in order, so index 0 is the first message the manager sent to
	 * Unity.
	 */
	private List<String> Raw()
	{
		List<String> sent = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			sent.add(item.msg);
		return sent;
	}

	@Test
	public void RegisterKeepsTheIdForThisAppVersionUntilUnregister() throws Exception
	{
		InstallPlayServices();
		GcmNotificationMgr gcm = GcmNotificationMgr.instance();
		gcm.RegisterGCM("4711");
		String id = gcm.getRegistrationId();
		// The GCM stub builds the id as the package name, ':', the sender ids, ':' and a random
		// UUID, so sender 4711 gives this prefix.
		assertTrue(id.startsWith("com.pribevan.mars:4711:"));
		assertEquals("UJRemoteEventAndroidManager.remoteRegistrationDidSucceed " + id, Raw().get(0));
		assertEquals(GcmNotificationMgr.GCMState.AVAILABLE, gcm.openGCM());

		// After the app is updated the stored id is no longer used.
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		assertEquals("", gcm.getRegistrationId());
		// The version is set back so that the empty id checked after UnRegisterGCM comes from
		// unregistering, not from the version mismatch.
		packages.getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 1;

		gcm.UnRegisterGCM();
		assertEquals("", gcm.getRegistrationId());
		assertEquals("UJRemoteEventAndroidManager.remoteUnRegistrationDidSucceed ", Raw().get(1));
	}

	@Test
	public void WithoutPlayServicesOrSenderNothingRegisters() throws Exception
	{
		assertEquals(GcmNotificationMgr.GCMState.PLAY_SERVICES_NEED_PLAY_SERVICE, GcmNotificationMgr.instance().openGCM());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		InstallPlayServices();
		// An empty sender makes the GCM stub throw IOException("INVALID_SENDER"), and that message
		// reaches Unity as the failure reason.
		GcmNotificationMgr.instance().RegisterGCM("");
		assertEquals("", GcmNotificationMgr.instance().getRegistrationId());
		assertEquals("UJRemoteEventAndroidManager.remoteRegistrationFailed INVALID_SENDER", Raw().get(0));
	}

	@Test
	public void OnlyAPushMessagePostsANotificationThatOpensTheGame() throws Exception
	{
		ShadowNotificationManager posted = shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class));
		// A null message_type is read as a plain GCM message. It comes last, so the two error
		// types are checked while nothing has been posted yet.
		for(String type : new String[]{"send_error", "deleted_messages", null})
		{
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName());
			push.putExtra("title", "Castle").putExtra("subtitle", "Under attack").putExtra("message_type", type);
			activity.sendOrderedBroadcast(push, null);
			// Broadcast delivery is queued on the main looper, and idling it runs the receiver
			// before the count is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(type == null ? 1 : 0, posted.size());
		}
		Notification shown = posted.getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		assertEquals("Castle", shadowOf(shown).getContentTitle());
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
