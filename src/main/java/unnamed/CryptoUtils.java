/*
 * Hashes text to lowercase hex MD5 and builds random strings of lowercase letters and digits from
 * one shared SecureRandom.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class CryptoUtils {
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /** Hex of the MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each byte prints as two hex digits, -1 as ff and 10 as 0a, so the result is 32
            // characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including null text, surfaces as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String randomString(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(36) picks one of the 36 symbols uniformly; a length of zero or less yields
            // no characters.
            text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return text.toString();
    }
}
