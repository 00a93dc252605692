/*
 * A footer is a RefreshComponent with no extra methods, kept apart so footers are typed
 * separately.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.api;

public interface RefreshFooter extends RefreshComponent {
}
