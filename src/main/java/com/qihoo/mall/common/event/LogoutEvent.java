/*
 * Field-less marker event; receiving its type is the whole signal.
 */
package com.qihoo.mall.common.event;

public final class LogoutEvent {
}
