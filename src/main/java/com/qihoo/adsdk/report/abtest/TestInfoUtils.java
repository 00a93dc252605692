/*
 * Casts an array of parcelables into a TestInfo array, element by element.
 */
package com.qihoo.adsdk.report.abtest;

import android.os.Parcelable;

public final class TestInfoUtils {
    private TestInfoUtils() {
    }

    /** The tests of a provider's answer; null stays null. */
    public static TestInfo[] fromParcelables(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        TestInfo[] tests = new TestInfo[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            // Each element must be a TestInfo, or the cast throws ClassCastException; null
            // elements stay null.
            tests[i] = (TestInfo) parcelables[i];
        }
        return tests;
    }
}
