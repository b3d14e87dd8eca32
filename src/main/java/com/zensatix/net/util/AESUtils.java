/*
 * Encrypts with AES/CBC and no cipher padding. The input is zero-padded by addZero, encrypted
 * under one of two fixed key and IV pairs, and returned as Base64. Decryption reverses these steps
 * and strips trailing zero bytes. Each call creates its own Cipher, so no state is shared between
 * calls or threads.
 */
package com.zensatix.net.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/NoPadding，明文末尾补 0 到 16 字节的整数倍，密文 Base64。
 * 帐号类请求(authentication、account、codeverify)及其返回的 token 用 TOKEN 密钥，
 * 数据服务器(hodo.fcgi)的参数和 access_token 用数据密钥。
 */
public class AESUtils {

	// 帐号服务器密钥
	public static final byte[] TOKEN_KEY = "fd010-token-key!".getBytes(StandardCharsets.US_ASCII);
	public static final byte[] TOKEN_IV = "fd010-token-iv!!".getBytes(StandardCharsets.US_ASCII);

	// 数据服务器密钥
	public static final byte[] KEY = "fd010-data-key!!".getBytes(StandardCharsets.US_ASCII);
	public static final byte[] IV = "fd010-data-iv!!!".getBytes(StandardCharsets.US_ASCII);

	public static String TOKENAESCBCNoPaddingAddZero(byte[] src) throws Exception {
		return Base64Utils.encode(crypt(Cipher.ENCRYPT_MODE, TOKEN_KEY, TOKEN_IV, addZero(src)));
	}

	public static String AESCBCNoPaddingAddZero(byte[] src) throws Exception {
		return Base64Utils.encode(crypt(Cipher.ENCRYPT_MODE, KEY, IV, addZero(src)));
	}

	/**
	 * 解密登录返回的 token
	 */
	public static String TOKEN_RET_AESCBCNoPaddingDecrypt(String src) throws Exception {
		// The decoded Base64 must be a multiple of 16 bytes long; otherwise doFinal throws,
		// because NoPadding adds no padding of its own.
		byte[] plain = crypt(Cipher.DECRYPT_MODE, TOKEN_KEY, TOKEN_IV, Base64Utils.decode(src));
		int len = plain.length;
		// Every trailing zero byte is removed, so a plaintext that itself ended in zero bytes
		// loses them as well.
		while (len > 0 && plain[len - 1] == 0) {
			len--;
		}
		return new String(plain, 0, len, "utf-8");
	}

	private static byte[] addZero(byte[] src) {
		// Rounds the length up to the next multiple of 16 by appending zeros: 20 bytes become 32,
		// 16 stay 16, and 0 stays 0.
		return Arrays.copyOf(src, (src.length + 15) / 16 * 16);
	}

	private static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
