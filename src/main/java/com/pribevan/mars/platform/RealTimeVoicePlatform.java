/*
 * Holds the message names sent to the game under platform "10" for host information and recent
 * images.
 */
package com.pribevan.mars.platform;

/**
 * Message ids of real-time voice (platform id "10").
 */
public class RealTimeVoicePlatform
{
	/**
	 * Carries the host ID and its version, as in ["10","SendHostInfo","H1","0"].
	 */
	public static final String REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO = "SendHostInfo";
	public static final String REAL_TIME_VOICE_PLATFORM_SYNC_ALL_HOST_INFO = "SyncAllHostInfo";
	public static final String REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT = "CommitInfoResult";
	public static final String REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT = "DeleteRecentImageResult";
}
