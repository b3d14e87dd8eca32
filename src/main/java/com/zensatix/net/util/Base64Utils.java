/*
 * Wraps the Android Base64 codec with DEFAULT flags, so encoded text contains line breaks and
 * decoding reads the string's default-charset bytes.
 */
package com.zensatix.net.util;

public class Base64Utils {

	public static byte[] decode(String in) throws Exception {
		return android.util.Base64.decode(in.getBytes(),
				android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] in) throws Exception {
		return new String(android.util.Base64.encode(in,
				android.util.Base64.DEFAULT));
	}
}
