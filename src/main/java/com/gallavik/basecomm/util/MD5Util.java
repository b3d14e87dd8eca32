/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, so large files never
 * sit in memory at once.
 */
package com.gallavik.basecomm.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** 文件的 MD5，小写十六进制 */
	public static String getFileMD5String(String path) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 algorithm is rethrown as IOException, so callers handle a single
			// checked exception type.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
		} finally {
			// The stream is closed in finally, so it is released even when a read throws.
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// The mask gives an unsigned 0–255 value, and %02x pads it to two digits, e.g. 0x0A
			// becomes "0a".
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
