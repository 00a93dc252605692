package com.qihoo.mall.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch

/**
 * The on/off switch of the invoice dialog and the address form (written from their callers, which
 * use isChecked, setChecked and setOnCheckedChangeListener): the platform's Switch.
 */
class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Switch(context, attrs)
