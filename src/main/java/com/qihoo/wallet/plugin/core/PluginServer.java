package com.qihoo.wallet.plugin.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The plugin server as the host names it (PluginManager.init): its address and how its
 * certificates are checked.
 */
public interface PluginServer {

    String getBaseUrl();

    HostnameVerifier getHostnameVerifier();

    SSLSocketFactory getSSLSocketFacory();
}
