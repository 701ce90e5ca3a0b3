/*
 * Encrypts and decrypts strings with AES in CBC mode, using a fixed key and IV held in static
 * fields, and carries the ciphertext as lowercase hex text. encrypt passes the cipher's bytes to
 * byte2HexStr, and decrypt reverses this by parsing the hex with hexStr2Bytes before the cipher
 * runs. If any step throws, both print the stack trace and return null.
 */
package com.work.facesdk.core.Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description: AESUtil
 */
public class AESUtil {

    private static final String KEY = "AES_KEY_16_BYTES";
    private static String iv = "DYgjCEIMVrj2W9xN";

    /**
     * 加密
     */
    public static String encrypt(String message) {
        try {

            IvParameterSpec param = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec key = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");

            cipher.init(Cipher.ENCRYPT_MODE, key, param);
            // The plaintext becomes bytes in the platform default charset, and decrypt rebuilds
            // the string the same way, so both ends must share that charset.
            byte[] bytes = cipher.doFinal(message.getBytes());
            return byte2HexStr(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     */
    public static String decrypt(String message) {
        try {
            IvParameterSpec param = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec key = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");

            cipher.init(Cipher.DECRYPT_MODE, key, param);
            byte[] bytes = cipher.doFinal(hexStr2Bytes(message));
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 16进制
     */
    public static byte[] hexStr2Bytes(String src) {
        // Null, empty or all-whitespace input gives an empty array. An odd-length string drops its
        // last character, so "abc" yields the single byte 0xab, and a pair that is not hex makes
        // parseInt throw.
        if (null != src && !src.trim().equals("")) {
            byte[] bytes = new byte[src.length() / 2];

            for (int i = 0; i < src.length() / 2; ++i) {
                bytes[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
            }

            return bytes;
        } else {
            return new byte[0];
        }
    }

    /**
     * 16进制
     */
    public static String byte2HexStr(byte[] b) {
        String s = "";

        for (int n = 0; n < b.length; ++n) {
            // Masking with 255 maps a signed byte to 0..255, so -1 becomes "ff", and single-digit
            // results get a leading zero, so 10 becomes "0a".
            String stmp = Integer.toHexString(b[n] & 255);
            if (stmp.length() == 1) {
                s = s + "0" + stmp;
            } else {
                s = s + stmp;
            }
        }

        return s;
    }
}
