/*
 * Holds the message names sent to the game under platform "1" for login-view and account results.
 */
package com.pribevan.mars.platform;

/**
 * Message ids of the Mars platform (platform id "1").
 */
public class MarsPlatform
{
	public static final String MARS_PLATFORM_MSG_SUCCESS = "Success";
	public static final String MARS_PLATFORM_MSG_BIND_SUCCESS = "BindSuccess";
	public static final String MARS_PLATFORM_MSG_ERROR = "Error";
	public static final String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "LoginViewClose";
	public static final String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "ModifySuccess";
	public static final String MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED = "PasswordHadBeenModified";
	/**
	 * TelephoneVerifyStatus sends this only after a status of 0, with the reply's "verified" text
	 * as its one argument. Failures never use it.
	 */
	public static final String MARS_PLATFORM_MSG_TELEPHONE_VERIFY_STATUS = "TelephoneVerifyStatus";
	public static final String MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT = "ImagePersonalUploadResult";
	public static final String MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT = "ImageMessageUploadResult";
}
