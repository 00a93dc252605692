/*
 * Process-wide agreement flag kept in a public static field. It is false at class load until
 * setAgreed or a direct write changes it.
 */
package com.qihoo.mall.common.state;

public final class AgreementState {
    public static boolean agreed;

    public static final AgreementState INSTANCE = new AgreementState();

    private AgreementState() {
    }

    public static void setAgreed(boolean agreed) {
        AgreementState.agreed = agreed;
    }

    public static boolean getAgreed() {
        return agreed;
    }
}
