package com.qihoo.mall

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Lets the main looper and the app's network threads run until the condition holds (15 s at most). */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out", condition())
}

/** The next Activity the app asked Android to start, if any. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
