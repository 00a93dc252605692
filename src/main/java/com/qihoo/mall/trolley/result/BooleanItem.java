/*
 * Wraps a single immutable boolean so it can be passed around as an object.
 */
package com.qihoo.mall.trolley.result;

public final class BooleanItem {
	private final boolean value;

	public BooleanItem(boolean value) {
		this.value = value;
	}

	public final boolean getValue() {
		return value;
	}
}
