/*
 * Computes MD5 digests and renders them as uppercase hexadecimal. Null or empty input gives an
 * empty string, not the digest of zero bytes. Strings are encoded with the platform default
 * charset before hashing. digest returns null for empty data or an unknown algorithm, and
 * toHexString turns that null into "".
 */
package com.zero.xbzx.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *md5工具类
 */
public class Md5Util {

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 进行hex md5加密
     *
     * @param str 需要加密的字符串
     * @return 加密后的字符串
     */
    public static String hexMd5(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        return hexMd5(str.getBytes());
    }

    /**
     * 进行hex md5加密
     *
     * @param data 需要加密的字节数组
     * @return 加密后的字符串
     */
    public static String hexMd5(byte[] data) {
        return toHexString(md5(data));
    }


    /**
     * 计算给定字节数组的md5摘要
     */
    public static byte[] md5(byte[] data) {
        return digest(data, "MD5");
    }

    /**
     * 计算摘要
     */
    private static byte[] digest(byte[] data, String algorithm) {
        // This null reaches toHexString, so an empty byte array passed to hexMd5(byte[]) also
        // yields "".
        if (data == null || data.length <= 0) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 转换为十六进制字符串
    private static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        int n = data.length;
        if (n <= 0) {
            return "";
        }
        // Two hex characters per byte: n << 1 is 2n, so the 16 bytes of an MD5 digest give 32
        // characters.
        char[] chars = new char[n << 1];
        int i = 0;
        for (int byteIndex = 0; byteIndex < n; byteIndex++) {
            // >> binds tighter than &, so this is (b >> 4) & 0xf, and the mask drops the sign
            // extension. For example, byte 0xA5 (-91) >> 4 is -6; -6 & 0xf is 10, which maps to
            // 'A'. The low nibble 5 maps to '5'.
            chars[i++] = hexDigits[data[byteIndex] >> 4 & 0xf];
            chars[i++] = hexDigits[data[byteIndex] & 0xf];
        }
        return new String(chars);
    }

}
