package com.zero.xbzx.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PasswordUtilsTest {

    @Test
    public void sameInputSameOutputAndSetPasswordMatchesLogin() {
        // MD5("abc"), as the server stores it
        assertEquals("900150983CD24FB0D6963F7D28E17F72", PasswordUtils.encrypt("abc"));
        assertEquals(PasswordUtils.encrypt("s3cret!"), PasswordUtils.encrypt("s3cret!"));
        // login (encryptPassword) must send what register/reset (encode) and set-password (encrypt) stored
        assertEquals(PasswordUtils.encrypt("s3cret!"), PasswordUtils.encryptPassword("s3cret!"));
        assertEquals(PasswordUtils.encode("s3cret!"), PasswordUtils.encryptPassword("s3cret!"));
        assertNotEquals(PasswordUtils.encrypt("s3cret!"), PasswordUtils.encrypt("s3cret?"));
    }
}
