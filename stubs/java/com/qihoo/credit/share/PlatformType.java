/*
 * Stand-in for the wallet SDK's share types (com.qihoo.credit.share), which no registry serves: the
 * platform a share result comes from.
 */
package com.qihoo.credit.share;

public enum PlatformType {
    DEF, WX, PYQ
}
