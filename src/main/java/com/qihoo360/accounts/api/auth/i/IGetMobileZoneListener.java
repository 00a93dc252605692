/*
 * Receives a mobile zone lookup: the zone and its area code, or an error.
 */
package com.qihoo360.accounts.api.auth.i;

public interface IGetMobileZoneListener {
    void onSuccess(String zone, String areaCode);

    void onError(int errorType, int errorCode, String errorMessage);
}
