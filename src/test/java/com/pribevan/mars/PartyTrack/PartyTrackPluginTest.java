/*
 * Checks that PartyTrackPlugin sends nothing until both its settings are known. After that it
 * starts once and tracks payments and events, which the test reads back from the Track log lines.
 */
package com.pribevan.mars.PartyTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.partytrack.sdk.Track;

public class PartyTrackPluginTest extends SdkTestBase
{
	private List<String> Tracked()
	{
		List<String> tracked = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(Track.TAG))
			tracked.add(item.msg);
		return tracked;
	}

	@Test
	public void TracksOnlyOnceBothSettingsAreReadAndStartsOnce()
	{
		PartyTrackPlugin plugin = PartyTrackPlugin.Instance();
		// The null second setting keeps the plugin unconfigured, so the start, payment and event
		// below leave no log.
		plugin.SetPartyTrackSetting(5, null);
		plugin.Start();
		plugin.SendPayment("gem", 0.99f);
		plugin.SendEvent(3);
		assertTrue(Tracked().isEmpty());

		// mars_settings.xml replaces both values while one is missing.
		plugin.ReadSettingFormXML();
		plugin.Start();
		// The second Start adds no line, as the expected list holds a single start entry.
		plugin.Start();
		plugin.SendPayment("gem", 0.99f);
		plugin.SendEvent(3);
		assertEquals(Arrays.asList("start com.pribevan.mars app 1", "payment gem 0.99 USD x1", "event 3"), Tracked());
	}
}
