/*
 * Empty marker event; its type alone is the message, with no data.
 */
package com.qihoo.mall.common.event;

public final class ExitEvent {
}
