package com.qihoo.frame.network.ssl

/**
 * The host name check against a certificate's common names and subject alternative names, from
 * Android's Apache HTTP classes (org.apache.http.legacy).
 */
typealias AbstractHostnameVerifier = org.apache.http.conn.ssl.AbstractVerifier
