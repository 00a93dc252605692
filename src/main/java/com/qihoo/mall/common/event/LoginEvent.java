/*
 * Marker event with no fields; subscribers act on its type alone.
 */
package com.qihoo.mall.common.event;

public final class LoginEvent {
}
