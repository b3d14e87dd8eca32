/*
 * Encrypts and decrypts byte arrays with DESede using one fixed 24-byte key held in keybytes,
 * which both methods wrap in a SecretKeySpec on each call. A new Cipher is made per call, so the
 * methods share no cipher state. Any failure, including a missing algorithm or padding and bad
 * input to doFinal, is printed and turned into a null return, so callers must check for null.
 */
package com.gallavik.basecomm.util;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils {

    // 定义 加密算法
    private static final String ALGORITHM = "DESede";

    // 24-byte DESede key
    static final byte[] keybytes = "REPLACE_WITH_24_BYTE_KEY".getBytes(StandardCharsets.US_ASCII);

    /**
     * DES algorithm encryption
     * @param src:src data
     * @return encrypted data
     */
    public static byte[] enCryptMode(byte[] src) {

        try {

            // generate key
            SecretKey deskey = new SecretKeySpec(keybytes, ALGORITHM);
            // encrypt
            Cipher c1 = Cipher.getInstance(ALGORITHM);
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            return c1.doFinal(src);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    /**
     * DES algorithm decryption
     * @param src:encrypted data
     * @return decrypted data
     */
    public static byte[] deCryptMode(byte[] src) {
        try {

            SecretKey deskey = new SecretKeySpec(keybytes, ALGORITHM);
            // decrypt
            Cipher c1 = Cipher.getInstance(ALGORITHM);
            c1.init(Cipher.DECRYPT_MODE, deskey);
            // Only data produced by enCryptMode with this same key decrypts correctly; other input
            // can fail in doFinal, giving null.
            return c1.doFinal(src);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }
}
