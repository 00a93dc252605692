/*
 * Two ordinal-to-case tables for JUMPER, so int switches can dispatch on its constants. The first
 * numbers ERR_SUCCESS, ERR_NOT_SUPPORT, ERR_DATA_PARSE and ERR_COMMON as 1 to 4. The second leaves
 * out ERR_SUCCESS and numbers the three error constants 1 to 3. Constants not listed stay 0 in
 * both tables.
 */
package com.qihoo.mall.web.jump;

public final class JumperSwitchMap {
    public static final int[] $SwitchMap$com$qihoo$mall$web$jump$JUMPER = new int[JUMPER.values().length];
    public static final int[] $SwitchMap$com$qihoo$mall$web$jump$JUMPER$;

    static {
        $SwitchMap$com$qihoo$mall$web$jump$JUMPER[JUMPER.ERR_SUCCESS.ordinal()] = 1;
        $SwitchMap$com$qihoo$mall$web$jump$JUMPER[JUMPER.ERR_NOT_SUPPORT.ordinal()] = 2;
        $SwitchMap$com$qihoo$mall$web$jump$JUMPER[JUMPER.ERR_DATA_PARSE.ordinal()] = 3;
        $SwitchMap$com$qihoo$mall$web$jump$JUMPER[JUMPER.ERR_COMMON.ordinal()] = 4;
        $SwitchMap$com$qihoo$mall$web$jump$JUMPER$ = new int[JUMPER.values().length];
        $SwitchMap$com$qihoo$mall$web$jump$JUMPER$[JUMPER.ERR_NOT_SUPPORT.ordinal()] = 1;
        $SwitchMap$com$qihoo$mall$web$jump$JUMPER$[JUMPER.ERR_DATA_PARSE.ordinal()] = 2;
        $SwitchMap$com$qihoo$mall$web$jump$JUMPER$[JUMPER.ERR_COMMON.ordinal()] = 3;
    }
}
