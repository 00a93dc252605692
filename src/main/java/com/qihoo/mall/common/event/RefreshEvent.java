/*
 * Marker event without data; only its type matters to subscribers.
 */
package com.qihoo.mall.common.event;

public final class RefreshEvent {
}
