/*
 * Hashes a string's UTF-8 bytes with SHA-1 or MD5 and returns the digest as lowercase hex. Both
 * public methods go through one private helper. An algorithm the runtime lacks surfaces as an
 * unchecked IllegalStateException.
 */
package com.ixmeno.lib.exchange.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Хеширование строк
 */
public class Crypto
{
	/**
	 * @return SHA-1 строки в нижнем hex
	 */
	public static String getHash(String sText)
	{
		return digest("SHA-1", sText);
	}

	/**
	 * @return MD5 строки в нижнем hex (старый вариант)
	 */
	public static String getHashOld(String sText)
	{
		return digest("MD5", sText);
	}

	private static String digest(String sAlgorithm, String sText)
	{
		try
		{
			byte[] aHash = MessageDigest.getInstance(sAlgorithm).digest(sText.getBytes(StandardCharsets.UTF_8));
			StringBuilder oRes = new StringBuilder();
			for (byte b : aHash)
				oRes.append(String.format("%02x", b & 0xff));
			return oRes.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
