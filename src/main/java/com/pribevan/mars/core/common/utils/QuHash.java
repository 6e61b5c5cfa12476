package com.pribevan.mars.core.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The service protocol's payload cipher (mode QUHASH): the UTF-8 bytes of the text are combined
 * with the key's bytes in turn, and carried as Base64. Decrypt with the same key reverses it.
 */
public class QuHash
{
	public static String Encrypt(String value, String key)
	{
		byte[] data = Mix(value.getBytes(StandardCharsets.UTF_8), key);
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String Decrypt(String value, String key)
	{
		byte[] data = Mix(Base64.decode(value, Base64.NO_WRAP), key);
		return new String(data, StandardCharsets.UTF_8);
	}

	private static byte[] Mix(byte[] data, String key)
	{
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		byte[] result = new byte[data.length];
		for(int i = 0; i < data.length; i++)
			result[i] = (byte)(data[i] ^ keyBytes[i % keyBytes.length] ^ (i * 31));
		return result;
	}
}
