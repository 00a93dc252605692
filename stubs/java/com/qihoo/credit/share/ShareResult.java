/*
 * Stand-in for the wallet SDK's share types (com.qihoo.credit.share): how a share ended.
 */
package com.qihoo.credit.share;

public enum ShareResult {
    SUCCESS, CANCEL, FAILED
}
