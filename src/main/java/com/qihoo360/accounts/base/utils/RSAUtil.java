package com.qihoo360.accounts.base.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA with a public key given as base64 X.509: encrypts to base64, or reads what the key's owner signed. */
public class RSAUtil {
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    public static PublicKey getPublicKeyFromX509(String algorithm, String key) throws Exception {
        byte[] encoded = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
    }

    /** The text encrypted with the key, base64; "" when it can't be. */
    public static String encryptByPublic(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKeyFromX509("RSA", key));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The text that the key's owner encrypted (base64), or "" when it does not decrypt with the key. */
    public static String decryptByPublic(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, getPublicKeyFromX509("RSA", key));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
