/*
 * A header adds finish(boolean) to the common component contract.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.api;

public interface RefreshHeader extends RefreshComponent {
    boolean finish(boolean success);
}
