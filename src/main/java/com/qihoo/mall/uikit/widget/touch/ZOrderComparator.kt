/*
 * Orders consumers by their view's translationZ, highest first, because second is compared against
 * first.
 */
package com.qihoo.mall.uikit.widget.touch

internal class ZOrderComparator : Comparator<TouchConsumer> {

    override fun compare(first: TouchConsumer, second: TouchConsumer): Int {
        return compareValues(second.view.translationZ, first.view.translationZ)
    }

}
