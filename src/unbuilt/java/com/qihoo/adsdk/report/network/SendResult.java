/*
 * Holds one send outcome: a success flag defaulting to false and a message defaulting to empty.
 */
package com.qihoo.adsdk.report.network;

public final class SendResult {
    boolean success = false;
    String message = "";
}
