/*
 * A single static helper that turns text into a 32-character hex digest, returning "" instead of
 * throwing.
 */
package com.qihoo360.accounts.base.utils;

import java.security.MessageDigest;

public class MD5Util {
    /** The lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String getMD5code(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff widens the signed byte to 0..255, so %02x always gives two digits; for
                // example, -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null text also ends here, through getBytes, and gives "".
            return "";
        }
    }
}
