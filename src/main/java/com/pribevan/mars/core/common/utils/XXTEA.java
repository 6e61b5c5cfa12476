package com.pribevan.mars.core.common.utils;

/**
 * XXTEA of UTF-8 text, as Base64 text.
 */
public class XXTEA
{
	public static String Encrypt(String data, String key)
	{
		return org.xxtea.XXTEA.encryptToBase64String(data, key);
	}
}
