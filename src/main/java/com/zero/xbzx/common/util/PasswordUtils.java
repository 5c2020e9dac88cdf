package com.zero.xbzx.common.util;

/**
 * Password encryption before a password leaves the device: the hex MD5 of the text. Login, pay
 * and reset passwords all use the same form, because a value encrypted for updatePassword is
 * also used for the following login.
 */
public class PasswordUtils {

    public static String encrypt(String password) {
        return Md5Util.hexMd5(password);
    }

    public static String encryptPassword(String password) {
        return encrypt(password);
    }

    public static String encode(String password) {
        return encrypt(password);
    }
}
