/*
 * Wraps a single string, held in the property named activity.
 */
package com.qihoo.mall.common.event

class TextParams(val activity: String) {
}
