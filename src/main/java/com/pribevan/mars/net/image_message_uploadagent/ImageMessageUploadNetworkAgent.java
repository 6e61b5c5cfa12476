/*
 * An agent bound to one upload URL that turns command 1 into an image message upload handler.
 * Before creating that handler it shows the wait progress dialog with the "ImageUpload" text.
 * Every other command, and the surface overload, yields null.
 */
package com.pribevan.mars.net.image_message_uploadagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.image_message_uploadagent.handler.ImageMessageUploadHandler;

public class ImageMessageUploadNetworkAgent extends NetworkAgentBase
{
	public static final int PROTOCOL_IMAGE_MESSAGE_UPLOAD = 1;

	public static final String JDKEY_SVRCB = "SVRCB";

	public ImageMessageUploadNetworkAgent(String Url)
	{
		super(Url);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int Command)
	{
		NetTaskHandlerBase ret = null;
		switch(Command)
		{
			case PROTOCOL_IMAGE_MESSAGE_UPLOAD:
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("ImageUpload"));
				WaitProgress.Instance().ShowProgress();
				// Type 1006 separates message uploads from personal uploads, which use 1005.
				ret = new ImageMessageUploadHandler(1006);
			}
			break;
			default: break;
		}
		return ret;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int Command, int SurfaceID)
	{
		return null;
	}
}
