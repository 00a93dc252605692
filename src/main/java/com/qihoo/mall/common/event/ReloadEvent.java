/*
 * Empty event type; posting it carries no payload beyond its class.
 */
package com.qihoo.mall.common.event;

public final class ReloadEvent {
}
