/*
 * An agent bound to one upload URL that turns command 1 into a personal image upload handler.
 * Before creating that handler it shows the wait progress dialog with the "ImageUpload" text.
 * Every other command, and the surface overload, yields null.
 */
package com.pribevan.mars.net.image_personal_uploadagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.image_personal_uploadagent.handler.ImagePersonalUploadHandler;

public class ImagePersonalUploadNetworkAgent extends NetworkAgentBase
{
	public static final int PROTOCOL_IMAGE_PERSONAL_UPLOAD = 1;

	public static final String JDKEY_SVRCB = "SVRCB";

	public ImagePersonalUploadNetworkAgent(String Url)
	{
		super(Url);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int Command)
	{
		NetTaskHandlerBase ret = null;
		switch(Command)
		{
			case PROTOCOL_IMAGE_PERSONAL_UPLOAD:
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("ImageUpload"));
				WaitProgress.Instance().ShowProgress();
				// Type 1005 separates personal uploads from message uploads, which use 1006.
				ret = new ImagePersonalUploadHandler(1005);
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
