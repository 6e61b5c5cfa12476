package com.pribevan.mars;

/**
 * The SDK's own facts.
 */
public class MarsDefine
{
	public static final String VERSION = "1.0.0";
}
