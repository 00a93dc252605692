package com.qihoo.wallet;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * The wallet servers' certificate pins (PinnedTrustManager). The pins are not in the tree, so no
 * certificate matches one and every chain is refused.
 */
final class CertificatePinVerifier {

    static void checkPin(X509Certificate certificate) throws CertificateException {
        throw new CertificateException("certificate not pinned: " + certificate.getSubjectX500Principal());
    }
}
