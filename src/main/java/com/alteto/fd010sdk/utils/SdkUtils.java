/*
 * Static helpers that convert between byte arrays, hex text, UTF-8 strings and integers. Hex
 * encoding pads each byte to two lowercase digits. Hex decoding accepts an optional 0x prefix and
 * turns any bad digit into a null result through hexToInt's -1 value. The UTF-8 helpers log
 * through LogSDK, and stringBytesUTF_8_ToCeil uses them to shorten encoded text. Every bytesToInt
 * overload ends in the four-argument form, which defaults to big-endian and reads at most four
 * bytes.
 */
package com.alteto.fd010sdk.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Locale;

public class SdkUtils {
	private static final String TAG = "SdkUtils";

	public static String byteArrayToHexString(byte[] bytes) {
		if (null != bytes) {
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				// A byte below 0x10 yields one hex digit, so a leading zero keeps every byte two
				// characters wide; for example 0x0A becomes "0a".
				if ((bytes[i] & 0xFF) < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(bytes[i] & 0xFF));
			}
			return sb.toString();
		} else {
			LogSDK.i(TAG, "null == bytes");
		}

		return null;
	}
	
	
	/**
	 * Decodes, drops the last character and re-encodes, repeating until the encoding is shorter
	 * than the input, so at least one character is always removed; for example "aé" (61 c3 a9, 3
	 * bytes) becomes "a" (1 byte).
	 */
	public static byte[] stringBytesUTF_8_ToCeil(byte[] data){
		byte[] newByte = data;
		
		if (null != data) {
			int tmpLen = data.length;
			do {
				String newString = byteToString_UTF_8(newByte);
				newByte = newString.substring(0, newString.length() - 1).getBytes(Charset.forName("UTF-8"));
			} while (newByte.length >= tmpLen);
		}	
		
		return newByte;
	}

	// 需要加入空数据的检测
	public static byte[] hexStringToByteArray(String source) {
		String newStr = source.trim().toLowerCase(Locale.getDefault());

		if (newStr.startsWith("0x")) {
			newStr = newStr.substring(2, newStr.length());
		}

		// An odd-length string loses its last digit: "abc" gives one byte, 0xab.
		int length = newStr.length() / 2;
		byte[] message = new byte[length];
		for (int i = 0; i < length; i++) {
			int shi = hexToInt(newStr.charAt(i * 2));// 字符串格式的高位
			int ge = hexToInt(newStr.charAt(i * 2 + 1));// 字符串格式的低位

			// One bad digit makes the whole result null rather than a partial array; "0x1f" gives
			// 1*16+15 = 31.
			if (0 > shi || 0 > ge) {
				message = null;
				break;
			}

			message[i] = (byte) (shi * 16 + ge);
		}
		return message;
	}
	
	
	private static int hexToInt(char hex) {
		// -1 marks a non-hex character for the caller's check.
		int result = -1;
	
		if ('0' <= hex
	
		&& hex <= '9') {
	
			result = hex - '0';
	
		} else if ('a' <= hex && hex <= 'f') {
	
			result = hex - 'a' + 10;
	
		} else if ('A' <= hex && hex <= 'F') {
	
			result = hex - 'A' + 10;
	
		}
	
		return result;
	
	}


	public static byte[] StringToByte_UTF_8(String source) {
		byte[] mesage = null;
		try {
			mesage = source.getBytes("utf-8");
			LogSDK.d("StringToByte_UTF_8", byteArrayToHexString(mesage));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null when the charset is unsupported.
		return mesage;
	}

	public static String byteToString_UTF_8(byte[] source) {
		String teString = null;
		try {
			teString = new String(source, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogSDK.d("StringToByte_UTF_8", teString);

		return teString;
	}

	/**
	 * 
	 * Title: shortToByteArray
	 * <p>
	 * Description:short转byte数组 ，不适合小端
	 * 
	 * @param number
	 * @return
	 */
	public static byte[] shortToByteArray(short number) {
		// High byte first; 0x1234 becomes {0x12, 0x34}.
		return new byte[] { (byte) (number >> 8), (byte) number };
	}

	public static String hexByteArrayToDexString(byte[] bytes) {
		if (null != bytes) {
			StringBuffer sb = new StringBuffer(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				// Prints each byte as signed decimal and pads unsigned values below 10: 5 gives
				// "05", 12 gives "12", 0xFF gives "-1".
				if ((bytes[i] & 0xFF) < 0xA) {
					sb.append('0');
				}
				sb.append("" + bytes[i]);
			}
			return sb.toString();
		}

		return null;
	}


	
	
	public static int bytesToInt(byte[] data) {
		return bytesToInt(data, 0);
	}
	
	
	public static int bytesToInt(byte[] data, int startPos) {
		// The length defaults to the rest of the array, so more than four remaining bytes throws.
		return bytesToInt(data, startPos, data.length - startPos);
	}
	
	/**
	 *  
	* Title: bytesToInt 
	* <p>Description: 默认使用大端模式
	* @param data 值所在数组
	* @param startPos 起始位置
	* @param len 长度
	* @return
	 */
	public static int bytesToInt(byte[] data, int startPos, int len) {
		return bytesToInt(data, startPos, len, ByteOrder.BIG_ENDIAN);
	}
	
	/**
	 *  
	 * <p>Description: 字节数组转int数值
	 * @param data 值所在数组
	 * @param startPos 起始位置
	 * @param len 长度(不能大于 4)
	 * @param order 大端或者小端模式
	 * @return int型数据
	 */
	public static int bytesToInt(byte[] data, int startPos, int len, ByteOrder order)  {
		// An int holds only four bytes.
		if (len > 4) {
			throw new RuntimeException("The length of byte array you want to convert to int is greater than 4: len=" + len);
		}
		
		int iOutcome = 0;
		if (order == ByteOrder.BIG_ENDIAN) {//大端模式
			// Big-endian: {0x01, 0x02} gives 0x0102 = 258; with a length of zero the result is 0.
			for (int i = 0; i < len; i++) {
				iOutcome <<= 8;
				iOutcome |= data[startPos+i] & 0xff;
			}
		} else {//小端模式
			// Little-endian: {0x01, 0x02} gives 0x0201 = 513.
			for (int i = 0; i < len; i++) {
				iOutcome |= (data[startPos+i] & 0xff) << (i*8);
			}
		}
		
		return iOutcome;
	}


}
