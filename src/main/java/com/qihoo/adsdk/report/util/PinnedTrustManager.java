/*
 * X509TrustManager that DefaultHttpProvider installs in its TLS context. For server certificates
 * it replaces the platform's default trust decision with a pin check over the presented chain. It
 * trusts no client certificates or issuers of its own.
 */
package com.qihoo.adsdk.report.util;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain when a certificate's SHA-256 hash, in lowercase hex, is in pinnedHashes
 * and every certificate before it in the chain is signed by the one that follows it.
 * Pins must be stored in lowercase.
 */
final class PinnedTrustManager implements X509TrustManager {
    final Set pinnedHashes;

    PinnedTrustManager(Set pinnedHashes) {
        this.pinnedHashes = pinnedHashes;
    }

    public final void checkClientTrusted(X509Certificate[] X509Certificate, String keyType) {
    }

    public final void checkServerTrusted(X509Certificate[] X509Certificate, String keyType) throws CertificateException {
        // An empty chain cannot match any pin, so it is rejected before any hashing.
        if (X509Certificate == null || X509Certificate.length == 0) {
            throw new CertificateException("X509Certificate is null or empty");
        }

        try {
            boolean passed = false;
            // Walks up from the leaf. For a chain of leaf, intermediate and root with only the
            // intermediate pinned: the leaf is hashed and checked against the intermediate's
            // public key, then the intermediate matches and the loop stops before the root.
            for (int i = 0; i < X509Certificate.length; i++) {
                X509Certificate cert = X509Certificate[i];
                byte[] digestBytes = MessageDigest.getInstance("SHA-256").digest(cert.getEncoded());
                String hash = CommonUtils2.toHex(digestBytes).toLowerCase();
                if (pinnedHashes.contains(hash)) {
                    passed = true;
                    break;
                }
                if (i + 1 < X509Certificate.length) {
                    cert.verify(X509Certificate[i + 1].getPublicKey());
                }
            }

            if (passed == false) {
                throw new CertificateException("Trust  certification not found");
            }
        } catch (Exception ex) {
            CommonUtils2.logError("DefaultBufferedHttpProvider", "", ex);
            throw new CertificateException(ex);
        }
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
