package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.Map;

/** What a POST to the account server needs: where, what, with which cookie, and how to read the answer. */
public interface IHttpPostHelper {
    String deCryptResult(String result);

    String getCookie();

    Map<String, String> getCryptedParams();

    String getMethod();

    URI getUri();
}
