package com.qihoo360.accounts.api.auth;

/** A record the account SDK reports, such as a carrier's failed answer. */
public interface AccountReport {
    String toJson();
}
