/*
 * Exercises the two image upload agents from command to result. A file is written to the
 * activity's cache directory and named in a TransmitCmd call. NetMgr then posts it to the service
 * URLs that the base class set up, and the test waits for the game's result message. A result
 * carries "1" plus the returned key or paths on success, and a bare "0" on failure.
 */
package com.pribevan.mars.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.pribevan.mars.SdkTestBase;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.net.image_message_uploadagent.handler.ImageMessageUploadHandler;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;
import java.nio.file.Files;

public class ImageUploadTest extends SdkTestBase
{
	private void CacheFile(String name, byte[] data) throws Exception
	{
		Files.write(new File(activity.getCacheDir(), name).toPath(), data);
	}

	@Test
	public void PersonalIconUploadSendsItsKeyAndHidesTheWait() throws Exception
	{
		// The player ID set here appears in the returned key, together with the two extra
		// arguments. For example, "Icon" with P, 3 and 9 becomes personal/Icon_P_3_9.
		Prefs.Instance().SetValue("PlayerID", "P");
		CacheFile("Icon", new byte[]{1, 2});
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ImagePersonalUploadAgent, 1, new String[]{"Icon", "3", "9"});
		ProgressDialog wait = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		// The wait dialog is up as soon as the command is sent, and is hidden once the result has
		// arrived.
		assertTrue(wait.isShowing());
		assertEquals("[\"1\",\"ImagePersonalUploadResult\",\"1\",\"personal\\/Icon_P_3_9\"]", WaitForMessages(1).get(0));
		assertFalse(wait.isShowing());
	}

	@Test
	public void EmptyUploadFails() throws Exception
	{
		CacheFile("Icon", new byte[0]);
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ImagePersonalUploadAgent, 1, new String[]{"Icon", "", ""});
		// An empty file yields a bare failure with no key.
		assertEquals("[\"1\",\"ImagePersonalUploadResult\",\"0\"]", WaitForMessages(1).get(0));
	}

	@Test
	public void MessageUploadGivesLargeAndSmallPathsOnlyForAThreePartKey() throws Exception
	{
		CacheFile("chat.png", new byte[]{7});
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ImageMessageUploadAgent, 1, new String[]{"chat.png"});
		JSONArray reply = new JSONArray(WaitForMessages(1).get(0));
		assertEquals("1", reply.getString(2));
		// The large path has a numeric middle part and an L before the file name. The small path
		// is identical except for S in place of L.
		assertTrue(reply.getString(3).matches("message/\\d+/Lchat.png"));
		assertEquals(reply.getString(3).replace("/L", "/S"), reply.getString(4));

		// The personal upload service answers a two-part key.
		NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API = service.Url("/image/personal");
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ImageMessageUploadAgent, 1, new String[]{"chat.png"});
		// So the second result is a failure without paths.
		assertEquals("[\"1\",\"ImageMessageUploadResult\",\"0\"]", WaitForMessages(2).get(1));

		// A reply that is not the service's JSON fails the upload too.
		new ImageMessageUploadHandler(1).ReplyDataHandler("busy");
		assertEquals("[\"1\",\"ImageMessageUploadResult\",\"0\"]", WaitForMessages(3).get(2));
	}
}
