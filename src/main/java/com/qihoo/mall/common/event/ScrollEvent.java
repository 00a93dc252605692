/*
 * Data-free marker event; its class is the entire message.
 */
package com.qihoo.mall.common.event;

public final class ScrollEvent {
}
