package com.pribevan.mars.facebook;

/**
 * The Facebook apps that the game sets: the login app (account sign-in) and the game's own app,
 * and the app link that shares carry.
 */
public class FacebookDefine
{
	public static String FACEBOOK_MARS_APP_ID = "";
	public static String FACEBOOK_MARS_APP_NAME = "";
	public static String FACEBOOK_GAME_APP_ID = "";
	public static String FACEBOOK_GAME_APP_NAME = "";
	public static String FACEBOOK_APP_LINK_URL = "";
	public static String FACEBOOK_APP_LINK_IMG = "";
}
