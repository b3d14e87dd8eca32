/*
 * Converts bytes to text: lowercase hex, signed decimal, or UTF-8 strings, plus a big-endian split
 * of a short. The UTF-8 conversions log what they produce at debug level.
 */
package com.zensatix.net.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class SdkUtils {

	private static final String TAG = "SdkUtils";

	public static String byteArrayToHexString(byte[] b) {
		if (null != b) {
			StringBuilder sb = new StringBuilder(b.length * 2); // Each byte
																// maps to two
																// hex digit, so
																// length*2
			for (int i = 0; i < b.length; i++) {
				// Pads values below 16 with a leading zero, so 0x0A gives "0a" and every byte
				// takes exactly two characters.
				if ((b[i] & 0xFF) < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(b[i] & 0xFF));
			}
			return sb.toString();
		}
		Log.i(TAG, "null == bytes");
		return null;

	}

	public static byte[] StringToByte_UTF_8(String st) {
		byte[] mesage = null;
		try {
			mesage = st.getBytes("utf-8");
			// Logs the UTF-8 bytes as hex, e.g. "41" for "A".
			Log.d("StringToByte_UTF_8", byteArrayToHexString(mesage));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mesage;
	}

	public static String byteToString_UTF_8(byte[] st) {
		String teString = null;
		try {
			teString = new String(st, "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d("StringToByte_UTF_8", teString);

		return teString;
	}

	/**
	 * 将Short类型数转换为Byte数组
	 * 
	 * @param number
	 *            Short类型数
	 * @return Byte数组
	 */
	public static byte[] shortToByteArray(short number) {
		byte[] bytes = new byte[2];
		// Big-endian: 0x1234 gives {0x12, 0x34}, and (short) -1 gives {0xFF, 0xFF}.
		bytes[0] = (byte) (number >> 8);
		bytes[1] = (byte) number;
		return bytes;
	}

	static public String hexByteArrayToDexString(byte[] b) {
		if (null != b) {
			StringBuffer sb = new StringBuffer(b.length * 2);
			for (int i = 0; i < b.length; i++) {
				// Writes each byte as signed decimal and pads only 0 to 9: {5, 12} gives "0512",
				// while (byte) 0xFF gives "-1".
				if ((b[i] & 0xFF) < 0x0A) {
					sb.append('0');
				}
				sb.append(String.valueOf(b[i]));
			}
			return sb.toString();
		} else {
			return null;
		}

	}

}
