/*
 * Wraps the platform's default X.509 trust manager and adds certificate pinning to server checks.
 * Client checks and accepted issuers go straight to the default manager. A server chain must pass
 * the default check and must also contain a certificate that CertificatePinVerifier.checkPin
 * accepts without throwing.
 */
package com.qihoo.wallet;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PinnedTrustManager
        implements X509TrustManager {
    /**
     * Initialising with a null KeyStore uses the platform's default trust store, and the first
     * trust manager returned is kept.
     */
    public PinnedTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        } else {
            this.delegate = (X509TrustManager) trustManagers[0];
        }
    }

    /**
     * This initializer runs before the constructor body, so the delegate the constructor assigns
     * is the one kept.
     */
    private X509TrustManager delegate = null;

    @Override
    public final void checkClientTrusted(X509Certificate[] certificateChain, String authType) throws CertificateException {
        this.delegate.checkClientTrusted(certificateChain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificateChain, String authType) {
        // A null or empty chain, a failed default check, or a chain with no pinned certificate all
        // end in a CertificateException.
        try {
            if (certificateChain != null && certificateChain.length > 0) {
                this.delegate.checkServerTrusted(certificateChain, authType);
                new CertificatePinVerifier();
                // Accept the chain as soon as one certificate matches a pin
                for (X509Certificate certificate : certificateChain) {
                    try {
                        CertificatePinVerifier.checkPin(certificate);
                        return;
                    } catch (Exception ignored) {
                    }
                }
            }
            throw new CertificateException();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Casting to the inferred type T lets a checked exception escape without a throws clause, and
     * the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        //noinspection unchecked
        throw (T) e;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }
}
