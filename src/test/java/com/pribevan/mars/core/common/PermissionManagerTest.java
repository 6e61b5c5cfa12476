package com.pribevan.mars.core.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

	/** Asks as the caller does and answers as the user would. */
	private void AskAndAnswer(PermissionManager.Listener listener, int... answers)
	{
		PermissionManager.Instance().RequestPermissions(ASKED, listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(ASKED, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag("PermissionFragment");
		fragment.onRequestPermissionsResult(1, ASKED, answers);
	}

	@Test
	public void TheGameHearsGrantedNeverAskAndDenied() throws Exception
	{
		AskAndAnswer(null, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
		assertEquals("[\"0\",\"1\",\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]", Messages().get(0));

		// The camera's rationale may still be shown: a plain denial; the microphone's may not.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		AskAndAnswer(null, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
		assertEquals(Arrays.asList("[\"0\",\"2\",\"android.permission.RECORD_AUDIO\"]", "[\"0\",\"0\",\"android.permission.CAMERA\"]"),
				Messages().subList(1, 3));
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
		assertEquals(Arrays.asList("2 [android.permission.RECORD_AUDIO]"), heard);
		assertEquals(0, Messages().size());
	}
}
