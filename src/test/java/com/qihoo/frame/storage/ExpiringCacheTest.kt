/*
 * Checks that ExpiringCache writes a save time followed by the object as JSON, judges age against
 * a week, and falls back to defaults when its file is absent.
 */
package com.qihoo.frame.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class ExpiringCacheTest {
    data class Splash(val image: String, val seconds: Int)

    @Test
    fun savesTheTimeAndJsonAndExpiresAfterAWeek() {
        val file = File.createTempFile("splash", ".cache")
        val cache = ExpiringCache<Splash>(file.path)
        val before = System.currentTimeMillis()
        assertTrue(cache.save(Splash("a.png", 3)))

        assertTrue(cache.open(BinaryFileStorage.MODE_READ))
        val time = cache.readLong()
        assertEquals("{\"image\":\"a.png\",\"seconds\":3}", cache.readString())
        cache.close()
        assertTrue(time >= before)

        /**
         * One week is 604,800,000 ms; a time a minute inside it is fresh, a minute beyond it
         * expired.
         */
        val week = 7L * 24 * 60 * 60 * 1000
        assertFalse(cache.isExpired(System.currentTimeMillis() - week + 60_000))
        assertTrue(cache.isExpired(System.currentTimeMillis() - week - 60_000))
    }

    @Test
    fun readsTheDefaultWhenTheFileIsMissing() {
        val cache = ExpiringCache<Splash>(File(System.getProperty("java.io.tmpdir"), "none/x.cache").path)
        // The folder does not exist, so open fails; reads then give the passed default or null.
        assertFalse(cache.open(BinaryFileStorage.MODE_READ))
        assertEquals(7L, cache.readLong(7L))
        assertEquals(null, cache.readString())
    }
}
