package com.pribevan.mars.net.marsagent;

/**
 * Result codes of the mobile-mail account service.
 */
public class MobileMailPlatformCode
{
	public static final String SUCCESS = "0";
}
