/*
 * Standard HostnameVerifier extended with a check given host, common names and subject
 * alternatives.
 */
package com.qihoo.frame.network.ssl;

import javax.net.ssl.HostnameVerifier;

public interface SslHostnameChecker extends HostnameVerifier {
    void checkHost(String host, String[] cns, String[] subjectAlts);
}
