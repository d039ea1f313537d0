/*
 * Hashes the bytes with the platform MD5 MessageDigest and writes each of the 16 digest bytes as
 * two lowercase hex digits.
 */
package com.beldevo.client.uxiang.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 返回32位小写十六进制的MD5摘要
     */
    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            char[] result = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Masking drops the sign: byte 0xA7 is -89, -89 >> 4 is -6, and -6 & 0x0f is 10,
                // giving 'a'.
                result[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                result[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(result);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new RuntimeException(e);
        }
    }
}
