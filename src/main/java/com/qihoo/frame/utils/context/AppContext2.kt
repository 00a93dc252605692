/*
 * Holds the application Context that PreferenceStore reads its preferences through.
 */
package com.qihoo.frame.utils.context

import android.content.Context

object AppContext2 {

    lateinit var context: Context
}
