/*
 * Base for helpers that build or restyle a View from XML attributes; subclasses implement
 * createView and updateView, and can use setBackground, which reads the view's android:background
 * reference and hands its resource name to ResourceReadUtils.setBackground.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.accounts.ui.base.R;

public abstract class AbsQihooViewHelper {
	public abstract View createView(Context context, AttributeSet attrs) ;

	public abstract void updateView(View v, Context context, AttributeSet attrs) ;

	/**
	 * 获取资源id
	 */
	protected int getResourceId(Context context,TypedArray array,int attrRes){
		// Returns -1 when the attribute is absent or not a resource reference.
		return array.getResourceId(attrRes,-1);
	}

	/**
	 * 获取资源名称
	 */
	protected String getResourceName(Context context,TypedArray array,int attrRes){
		int res = array.getResourceId(attrRes,-1);
		if(res != -1){
			return context.getResources().getResourceName(res);
		}
		return null;
	}

	/**
	 * 根据attr的background属性设置view的背景
	 */
	protected void setBackground(View view, Context context, AttributeSet attrs){
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QihooAccountView);
		String name = getResourceName(context,array,R.styleable.QihooAccountView_android_background);
		// The array is recycled right after the name is read, so it must not be used after this
		// line.
		array.recycle();
		ResourceReadUtils.setBackground(context,view,name);

	}
}
