/*
 * Makes an activity's status bar transparent, then tints it and darkens its icons as a
 * StatusBarStyle asks. Both public entry points first call setTransparentStatusBar so content lays
 * out under the bar, then pad the content view by the bar height and color the bar. On Lollipop
 * and later the window's statusBarColor is set. On KitKat a plain View with id
 * common_status_bar_view is added to the decor view as a fake bar. Dark icons use the Marshmallow
 * light-status-bar flag, or vendor flags reached by reflection on MIUI and Flyme.
 */
package com.qihoo.mall.common.ui.statusbar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.qihoo.frame.utils.util.SystemUtil

/**
 * Implemented by a screen to describe its status bar; StatusBarUtil reads only these three
 * answers.
 */
interface StatusBarStyle{
    fun isDarkIconMode():Boolean
    fun hasStatusBarTint():Boolean
    fun getStatusBarColor():Int

    object StatusBarUtil {
        // 沉浸式状态栏

        // Darkens the color by the given alpha; the result is always opaque
        private fun blendColor(style: StatusBarStyle, color: Int, a:Int ):Int{
            // With a = 0 the color comes back untouched, keeping its own alpha. Otherwise the
            // input's alpha byte is dropped and each channel is scaled by 1 - a/255 and rounded.
            // Example: 0xFF808080 with a = 51 gives factor 0.8 and 128 * 0.8 + 0.5 = 102.9 → 102,
            // so 0xFF666666.
            if (a == 0) return color
            var red = (color) shr 16 and 0xFF
            var green = (color) shr 8 and 0xFF
            var blue = (color) and 0xFF
            val factor = 1 - a / 255f
            red = (red * factor + 0.5).toInt()
            green = (green * factor + 0.5).toInt()
            blue = (blue * factor + 0.5).toInt()
            return 0xFF000000.toInt() or (red shl 16) or (green shl 8) or blue
        }


        private fun getStatusBarHeight(style: StatusBarStyle, context: Context): Int {
            // Looks up the platform's own status_bar_height dimen by name and returns it in pixels
            // for the current density.
            val resourceId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return context.resources.getDimensionPixelSize(resourceId)
        }


        @JvmStatic
        fun applyStatusBar(style: StatusBarStyle, activity: Activity){
            // Making the bar transparent must come first so the padding added next moves the
            // content back below the bar.
            setTransparentStatusBar(style, activity)
            if (style.hasStatusBarTint()) {
                paintStatusBarPadding(style,activity, style.getStatusBarColor(), 0)
            }

            // setTransparentStatusBar has already replaced systemUiVisibility, so when this is
            // false the light-status-bar flag stays cleared on Lollipop and later.
            if (style.isDarkIconMode())
                StatusBarUtil.applyDarkIcons(style,activity, true)
        }

        @JvmStatic
        fun applyTranslucentStatusBar(style: StatusBarStyle, activity: Activity) {
            StatusBarUtil.setTransparentStatusBar(style, activity)
            // Clears padding and any fake bar color left from an earlier call, so nothing of a
            // previous tint remains when hasStatusBarTint is false.
            StatusBarUtil.resetStatusBar(style, activity)
            if (style.hasStatusBarTint())
                StatusBarUtil.applyStatusBarColor(style, activity, style.getStatusBarColor(), 0, true)

            if (style.isDarkIconMode())
                StatusBarUtil.applyDarkIcons(style,activity, true)
        }

        /**
         * Unlike applyStatusBarColor, padding is always applied, and below Lollipop a new fake bar
         * view is added without looking for an existing one.
         */
        private fun paintStatusBarPadding(
            style: StatusBarStyle, activity: Activity,
            color: Int, alpha: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val window = activity.window

                val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
                // Without this padding the content would sit under the bar, because the
                // transparent setup lets it lay out full screen.
                contentView.setPadding(0, getStatusBarHeight(style, activity), 0, 0)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = blendColor(style, color, alpha)
                } else {
                    val decorView = window.decorView as ViewGroup
                    val statusBarView = View(activity)
                    // The id is how applyStatusBarColor and resetStatusBar find this view later.
                    statusBarView.id = R.id.common_status_bar_view
                    val lp = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(style, activity)
                    )
                    statusBarView.setBackgroundColor(blendColor(style, color, alpha))
                    decorView.addView(statusBarView, lp)
                }
            }
        }


        private fun applyDarkIcons(style: StatusBarStyle, activity: Activity, darkMode: Boolean) {
            if (darkMode) {
                // Chooses a code for applyDarkIconsByRom: 10 on Marshmallow and later, checked
                // before the vendor tests; 11 on MIUI; 12 on Flyme.
                val romType = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                        10
                    }
                    SystemUtil.isMiui() -> {
                        11
                    }
                    SystemUtil.isFlyme() -> {
                        12
                    }
                    else -> {
                        // No dark icon support: use a light gray status bar instead
                        applyStatusBarColor(style, activity, Color.LTGRAY, 0, style.hasStatusBarTint())
                        return
                    }
                }
                applyDarkIconsByRom(style, activity, romType)
            }
        }

        /**
         * Below Lollipop this reuses an existing fake bar, making it visible again if it was gone,
         * and adds one only when none exists.
         */
        private fun applyStatusBarColor(style: StatusBarStyle, activity: Activity, color: Int, alpha:Int, needPadding:Boolean){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val window = activity.window
                if (needPadding){
                    val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
                    contentView.setPadding(0, getStatusBarHeight(style, activity), 0, 0)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = blendColor(style, color, alpha)
                } else {
                    val decorView = window.decorView as ViewGroup
                    val statusBarView = decorView.findViewById<View>(R.id.common_status_bar_view)

                    if (statusBarView != null) {
                        if (statusBarView.visibility == View.GONE) {
                            statusBarView.visibility = View.VISIBLE
                        }
                        statusBarView.setBackgroundColor(blendColor(style, color, alpha))
                    } else {
                        val lp = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getStatusBarHeight(style,activity)
                        )
                        val statusView = View(activity)
                        statusView.setBackgroundColor(blendColor(style,color, alpha))
                        statusView.id = R.id.common_status_bar_view
                        decorView.addView(statusView, lp)
                    }
                }
            }


        }

        /**
         * On Lollipop and later, LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the
         * bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the window's statusBarColor take
         * effect. On KitKat the translucent-status flag is used instead, and below KitKat nothing
         * changes.
         */
        private fun setTransparentStatusBar(style: StatusBarStyle, activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val window = activity.window
                    val decorView = window.decorView
                    val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    // Assigning systemUiVisibility replaces all earlier flags, including any
                    // light-status-bar flag.
                    decorView.systemUiVisibility = option
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = Color.TRANSPARENT
                } else {
                    val window = activity.window
                    val attributes = window.attributes
                    val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    attributes.flags = attributes.flags or flagTranslucentStatus
                    window.attributes = attributes
                }
            }
        }

        /**
         * Reads MIUI's dark-mode extra flag and the window's setExtraFlags(int, int) method by
         * reflection. Any failure, such as the class being absent on other systems, is printed and
         * ignored, leaving the icons unchanged.
         */
        private fun setMiuiDarkIcons(style: StatusBarStyle, activity: Activity, dark: Boolean) {
            try {
                val window: Window = activity.window
                val clazz: Class<*> = activity.window.javaClass
                val layoutParamsClass = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val darkModeIcons = layoutParamsClass
                    .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    .getInt(layoutParamsClass)
                val extraFlagField = clazz.getMethod(
                    "setExtraFlags",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                if (dark) {
                    extraFlagField.invoke(window, darkModeIcons, darkModeIcons)
                } else {
                    extraFlagField.invoke(window, 0, darkModeIcons)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * Reads Flyme's hidden dark-icon bit and the meizuFlags field of the window's layout
         * params, sets or clears only that bit, then assigns the params back to the window so the
         * change applies. Example: flags 0b0100 with bit 0b0001 become 0b0101 when dark.
         * Reflection failures are printed and ignored.
         */
        private fun setMeizuDarkIcons(style: StatusBarStyle, activity: Activity, dark: Boolean) {
            try {
                val window: Window = activity.window
                val lp = window.attributes
                val darkFlag =
                    WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags =
                    WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                window.attributes = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun setMarshmallowDarkIcons(style: StatusBarStyle, activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activity.window
                val decorView = window.decorView
                // Replacing the flags drops the LAYOUT_STABLE set by setTransparentStatusBar,
                // while LAYOUT_FULLSCREEN keeps the content under the bar.
                val option =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                decorView.systemUiVisibility = option
            }
        }

        /**
         * Removes earlier top padding and sets any fake bar's color to 0, which is fully
         * transparent; the fake view stays in the decor view.
         */
        private fun resetStatusBar(style: StatusBarStyle, activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val window = activity.window
                val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
                contentView.setPadding(0, 0, 0, 0)
                // Asks for a new layout so the removed padding takes effect.
                contentView.requestLayout()

                val decorView = activity.window.decorView as ViewGroup
                val fakeStatusBarView = decorView.findViewById<View>(R.id.common_status_bar_view)
                fakeStatusBarView?.setBackgroundColor(0)
            }
        }

        private fun applyDarkIconsByRom(style: StatusBarStyle, activity: Activity, romType: Int) {
            // Any code other than 10, 11 or 12 does nothing.
            when (romType) {
                10 -> setMarshmallowDarkIcons(style, activity)
                11 -> setMiuiDarkIcons(style, activity, true)
                12 -> setMeizuDarkIcons(style, activity, true)
            }
        }
    }
}
