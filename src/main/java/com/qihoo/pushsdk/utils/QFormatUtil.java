/*
 * Converts shorts, ints and longs to big-endian byte arrays, with the most significant byte first.
 */
package com.qihoo.pushsdk.utils;

/** Numbers to bytes for the push packets, big-endian. */
public class QFormatUtil {
    public static byte[] short2Stream(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] int2Stream(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] long2Stream(long value) {
        byte[] data = new byte[8];
        // Byte i takes bits 56-8i upward, so 0x0102 gives 00 00 00 00 00 00 01 02.
        for (int i = 0; i < 8; i++) {
            data[i] = (byte) (value >> (56 - 8 * i));
        }
        return data;
    }
}
