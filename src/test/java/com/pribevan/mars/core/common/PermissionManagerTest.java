/*
 * Checks how PermissionManager reports the outcome of a runtime permission request. Each test asks
 * for the camera and the microphone together and answers the system's request activity through
 * Robolectric. It then reads either the JSON messages the game receives or the calls made to a
 * supplied listener. With no listener, the answer reaches the game as messages. With a listener,
 * only the listener hears it and the game gets nothing.
 */
package com.pribevan.mars.core.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pribevan.mars.SdkTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManagerTest extends SdkTestBase
{
	private static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

	/** Asks as the caller does; the player's answer comes back as Android returns it, the result of the request. */
	private void AskAndAnswer(PermissionManager.Listener listener, int... answers)
	{
		PermissionManager.Instance().RequestPermissions(ASKED, listener);
		// Idling the main looper lets the request start its activity before that intent is read.
		// The test then returns the same intent with parallel name and result arrays, so
		// answers[i] is the answer for ASKED[i].
		shadowOf(Looper.getMainLooper()).idle();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertArrayEquals(ASKED, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ASKED)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
	}

	@Test
	public void TheGameHearsGrantedAndDenied() throws Exception
	{
		AskAndAnswer(null, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
		// When both permissions are granted, one message lists both names after "0" and "1".
		assertEquals("[\"0\",\"1\",\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]", Messages().get(0));

		// The microphone's rationale may still be shown: a plain denial.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		// The camera is granted and the microphone denied while its rationale can still be shown.
		AskAndAnswer(null, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
		// Exactly one new message follows the first, holding only the denied name with "0" in
		// place of "1". The granted camera is not listed again.
		assertEquals(Arrays.asList("[\"0\",\"0\",\"android.permission.RECORD_AUDIO\"]"), Messages().subList(1, Messages().size()));
	}

	@Test
	public void ARequestWithAListenerIsAnsweredToIt()
	{
		final List<String> heard = new ArrayList<>();
		AskAndAnswer(new PermissionManager.Listener() {
			@Override
			public void OnPermissionResult(int state, String[] permissions) {
				heard.add(state + " " + Arrays.toString(permissions));
			}
		}, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
		// The listener alone hears the answer: state 2 with only the denied name, here without a
		// rationale flag set.
		assertEquals(Arrays.asList("2 [android.permission.RECORD_AUDIO]"), heard);
		assertEquals(0, Messages().size());
	}
}
