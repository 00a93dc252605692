/*
 * Base for objects that own a view and may take its touch events. handleTouch returns whether the
 * event was consumed.
 */
package com.qihoo.mall.uikit.widget.touch;

import android.view.MotionEvent;
import android.view.View;

public abstract class TouchConsumer {

	public abstract View getView();

	public abstract boolean handleTouch(MotionEvent ev);
}
