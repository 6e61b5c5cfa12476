/*
 * Robolectric tests of NotificationMgr's scheduling. Each schedule call must set an alarm whose
 * PendingIntent, once fired, posts a notification built in the matching style. Cancelling must
 * remove posted notifications or pending alarms, and drawable names must resolve to resource ids.
 * The tests fire alarms by sending their operation and idling the main looper, not by waiting.
 */
package com.pribevan.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.pribevan.mars.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;

public class NotificationMgrTest extends SdkTestBase
{
	/**
	 * This is the shadow of the system NotificationManager, which records what the code under test
	 * posts and cancels.
	 */
	private ShadowNotificationManager Notifications()
	{
		return shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class));
	}

	@Test
	public void EachScheduleSetsAnAlarmThatPostsItsNotification() throws Exception
	{
		NotificationMgr mgr = NotificationMgr.instance();
		// With vibration off, the plain notification's defaults are expected to be only lights and
		// sound.
		mgr.SetVibrateEnable(false);
		mgr.scheduleNotification(60, "Raid", "Soon", "tick", "data", 1);
		// This 23-character subtitle is expected to come out as BigTextStyle big text rather than
		// a plain content line.
		mgr.scheduleNotificationWithCustomView(60, "Guild", "A subtitle over fifteen", "tick", "data", 2);
		mgr.scheduleNotificationWithBigPicture(60, "Gift", "Open it", "tick", "data", -1);
		mgr.scheduleNotificationWithBigText(60, "News", "Read it", "Headline", "All the news", 4);
		mgr.scheduleNotificationWithInBox(60, "Mail", "Two letters", "Letters", "first\nsecond", 5);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
		assertEquals(5, alarms.getScheduledAlarms().size());
		for(ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			// The 60-second delay must put each trigger at least 50 s ahead, which leaves 10 s for
			// the test itself to run.
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);
			// Firing the alarm's PendingIntent by hand delivers what the alarm would, and the
			// looper idle below runs the resulting work.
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
		Notification news = posted.getNotification(4);
		assertEquals(Notification.BigTextStyle.class.getName(), news.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("Headline", news.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
		assertEquals("All the news", news.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		Notification mail = posted.getNotification(5);
		assertEquals(Notification.InboxStyle.class.getName(), mail.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("Letters", mail.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
		// The inbox content is split on newlines, giving one text line each.
		assertEquals("[first, second]", Arrays.toString(mail.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
		// The negative request code got a random id from 1 to 10000.
		for(StatusBarNotification shown : posted.getActiveNotifications())
			assertTrue(shown.getId() >= 1 && shown.getId() <= 10000);

		// Cancelling by request code 1 removes only that posted notification.
		// cancelAllNotifications then removes the other four, including the one with a random id.
		mgr.cancelNotification(1);
		assertEquals(4, posted.size());
		mgr.cancelAllNotifications();
		assertEquals(0, posted.size());
	}

	@Test
	public void AScheduleCancelledBeforeItsAlarmNeverPosts() throws Exception
	{
		NotificationMgr mgr = NotificationMgr.instance();
		mgr.scheduleNotification(1800, "Raid", "Soon", "tick", "data", 506);
		mgr.scheduleNotificationWithBigText(1800, "News", "Read it", "big", "content", 507);
		mgr.scheduleNotificationWithInBox(1800, "Mail", "Two letters", "big", "content", 508);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
		// Cancelling before the alarm fires must also remove its alarm: one of the three goes
		// here, then cancelAllNotifications clears the other two.
		mgr.cancelNotification(506);
		assertEquals(2, alarms.getScheduledAlarms().size());
		mgr.cancelAllNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
		// Idling past the 1800 s delay shows that no notification appears once the alarms are
		// gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1801));
		assertEquals(0, Notifications().size());
	}

	@Test
	public void GetResByNameFindsTheAppsDrawables()
	{
		int icon = NotificationMgr.instance().GetResByName("app_icon");
		assertEquals("app_icon", activity.getResources().getResourceEntryName(icon));
		// A name with no matching resource gives -1 rather than 0.
		assertEquals(-1, NotificationMgr.instance().GetResByName("no_such_icon"));
	}
}
