/*
 * Converts byte arrays to lowercase hex text, two digits for each byte.
 */
package com.dialog.ota.utils;

public class ConvertUtils {

    /** 字节数组转十六进制字符串，如 {0x10, 0xfd} 为 "10fd"；null 为 "" */
    public static String byteArrayTohexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, so -3 prints as fd
                // rather than fffffffd.
                sb.append(String.format("%02x", b & 0xff));
            }
        }
        return sb.toString();
    }
}
