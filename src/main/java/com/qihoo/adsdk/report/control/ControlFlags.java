/*
 * Holds the control flag bits from the l value and tests single bits.
 */
package com.qihoo.adsdk.report.control;

import com.qihoo.adsdk.report.util.CommonUtils2;

public class ControlFlags {
    public long bits;
    Boolean isSet = false;

    public ControlFlags() {
        isSet = true;
    }

    public ControlFlags(long bits) {
        this.bits = bits;
        // Only -1 marks isSet, which makes update skip the flags.
        isSet = bits == -1 ? true : false;
    }

    public final boolean hasFlag(int flag) {
        return CommonUtils2.isBitSet(bits, flag);
    }

    @Override
    public String toString() {
        return Long.toBinaryString(bits);
    }
}
