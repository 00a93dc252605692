/*
 * Marker event holding nothing; subscribers match on its type alone.
 */
package com.qihoo.mall.common.event;

public final class RestartEvent {
}
