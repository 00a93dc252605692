/*
 * Marker interface that declares no methods, so implementing it adds only the type itself.
 */
package com.qihoo.mall.mnemosyne.callback;

public interface EmptyMarker {
}
