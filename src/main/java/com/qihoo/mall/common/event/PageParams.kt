/*
 * Wraps a single pageName string so it travels as one object.
 */
package com.qihoo.mall.common.event

class PageParams(val pageName: String) {
}
