package com.pribevan.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.pribevan.mars.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

public class NotificationMgrTest extends SdkTestBase
{
	private ShadowNotificationManager Notifications()
	{
		return shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class));
	}

	@Test
	public void EachScheduleSetsAnAlarmThatPostsItsNotification() throws Exception
	{
		NotificationMgr mgr = NotificationMgr.instance();
		mgr.SetVibrateEnable(false);
		mgr.scheduleNotification(60, "Raid", "Soon", "tick", "data", 1);
		mgr.scheduleNotificationWithCustomView(60, "Guild", "A subtitle over fifteen", "tick", "data", 2);
		mgr.scheduleNotificationWithBigPicture(60, "Gift", "Open it", "tick", "data", 3);
		mgr.scheduleNotificationWithBigText(60, "News", "Read it", "big", "content", 4);
		mgr.scheduleNotificationWithInBox(60, "Mail", "Two letters", "big", "content", -1);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
		assertEquals(5, alarms.getScheduledAlarms().size());
		for(ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);
			alarm.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();

		ShadowNotificationManager posted = Notifications();
		assertEquals(5, posted.size());
		Notification raid = posted.getNotification(1);
		assertEquals("Raid", shadowOf(raid).getContentTitle());
		assertEquals("Soon", shadowOf(raid).getContentText());
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, raid.defaults);
		assertNull(raid.extras.getString(Notification.EXTRA_TEMPLATE));
		Notification guild = posted.getNotification(2);
		assertEquals(Notification.BigTextStyle.class.getName(), guild.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("A subtitle over fifteen", guild.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// The negative request code got a random id from 1 to 10000.
		for(StatusBarNotification shown : posted.getActiveNotifications())
			assertTrue(shown.getId() >= 1 && shown.getId() <= 10000);

		mgr.cancelNotification(1);
		assertEquals(4, posted.size());
		mgr.cancelAllNotifications();
		assertEquals(0, posted.size());
	}

	@Test
	public void OnNewIntentKeepsTheLastIntent() throws Exception
	{
		Intent first = new Intent("first");
		Intent last = new Intent("last");
		NotificationMgr.onNewIntent(first);
		NotificationMgr.onNewIntent(last);
		Field kept = NotificationMgr.class.getDeclaredField("_lastIntent");
		kept.setAccessible(true);
		assertSame(last, kept.get(NotificationMgr.instance()));
	}
}
