/*
 * Builds an OkHttp TLS setup whose trust manager first runs the platform's default checks and then
 * requires the server's leaf certificate key to match a pinned certificate. Callers add pinned
 * certificates as X.509 text through addPinnedCertificate before configureClient installs the
 * socket factory on a client builder. Every client configured this way shares the same pinned
 * list.
 */
package com.qihoo.frame.network.ssl

import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

/**
 * 描述: TLS/SSL 与证书
 */
object SslConfigurator {
    private val pinnedCertificates = ArrayList<X509Certificate>()

    private fun findSystemTrustManager(): X509TrustManager? {
        try {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Initializing with a null KeyStore makes the factory use the platform default trust
            // store; the first X509TrustManager found is used, or null on any failure.
            factory.init(null as KeyStore?)
            for (trustManager in factory.trustManagers) {
                if (trustManager is X509TrustManager) return trustManager
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    private fun parseCertificate(certString: String): X509Certificate? {
        return try {
            val factory = CertificateFactory.getInstance("X.509")
            val inputStream = ByteArrayInputStream(certString.toByteArray())
            factory.generateCertificate(inputStream) as X509Certificate
        } catch (e: Exception) {
            // Unparseable text yields null, so addPinnedCertificate silently adds nothing.
            null
        }
    }

    fun addPinnedCertificate(certString: String) {
        val cert = parseCertificate(certString)
        cert?.let { pinnedCertificates.add(it) }
    }

    fun configureClient(builder: OkHttpClient.Builder) {
        // With a null system trust manager, the platform checks are skipped and only the validity
        // and pin checks apply.
        val trustManager = PinningTrustManager(findSystemTrustManager())
        trustManager.enableBypass()
        try {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            builder.sslSocketFactory(sslContext.socketFactory, trustManager)
        } catch (bypassed: Throwable) {
            bypassed.printStackTrace()
        }
        trustManager.disableBypass()
    }

    private class PinningTrustManager(private val delegate: X509TrustManager?) : X509TrustManager {
        /**
         * While true, getAcceptedIssuers reports no issuers; configureClient turns it on only
         * around installing the socket factory.
         */
        private var bypass = false

        fun enableBypass() {
            bypass = true
        }

        fun disableBypass() {
            bypass = false
        }

        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            delegate?.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String) {
            delegate?.checkServerTrusted(chain, authType)
            if (chain.isNullOrEmpty()) throw CertificateException("No cert found.")

            for (cert in chain) {
                // checkValidity throws if any certificate in the chain is expired or not yet
                // valid.
                cert.checkValidity()
            }

            // The leaf certificate must share its public key with a pinned certificate
            val certPublicKey = chain[0].publicKey
            // With no pinned certificates this is false, so every server is rejected.
            val isPass = pinnedCertificates.any { pinned -> certPublicKey == pinned.publicKey }
            if (!isPass) throw CertificateException("Invalid cert.")
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return if (bypass || delegate == null) emptyArray() else delegate.acceptedIssuers
        }
    }
}
