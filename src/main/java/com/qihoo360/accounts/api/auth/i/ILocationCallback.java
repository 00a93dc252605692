package com.qihoo360.accounts.api.auth.i;

/** What QihooLocationManager keeps for its host; it calls no member of it. */
public interface ILocationCallback {
}
