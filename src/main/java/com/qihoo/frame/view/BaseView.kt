package com.qihoo.frame.view

/**
 * MVP View: the screen's hooks for its presenter's lifecycle. Each does nothing unless the screen
 * overrides it.
 */
interface BaseView {
    /** The presenter is ready and the view is in place; called once, when the view is first created. */
    fun attachView() {}

    /** The view is destroyed. */
    fun releaseView() {}

    /** The screen is paused. */
    fun pauseView() {}

    /** The screen is resumed. */
    fun resumeView() {}
}
