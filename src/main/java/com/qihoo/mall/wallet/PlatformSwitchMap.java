/*
 * Table from each PlatformType's ordinal to a case number: DEF gives 1, WX gives 2, PYQ gives 3,
 * and any other constant keeps 0. A switch over these ints can then dispatch by platform.
 */
package com.qihoo.mall.wallet;

import com.qihoo.credit.share.PlatformType;

public final class PlatformSwitchMap {
    public static final int[] $SwitchMap$com$qihoo$credit$share$PlatformType = new int[PlatformType.values().length];

    static {
        $SwitchMap$com$qihoo$credit$share$PlatformType[PlatformType.DEF.ordinal()] = 1;
        $SwitchMap$com$qihoo$credit$share$PlatformType[PlatformType.WX.ordinal()] = 2;
        $SwitchMap$com$qihoo$credit$share$PlatformType[PlatformType.PYQ.ordinal()] = 3;
    }
}
