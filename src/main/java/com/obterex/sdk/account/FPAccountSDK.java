package com.obterex.sdk.account;

/**
 * The account SDK's shared state.
 */
public final class FPAccountSDK {

    private static final FPAccountSDK INSTANCE = new FPAccountSDK();

    private final FpInfo fpInfo = new FpInfo();

    private FPAccountSDK() {
    }

    public static FPAccountSDK getInstance() {
        return INSTANCE;
    }

    public FpInfo getFpInfo() {
        return fpInfo;
    }

    public static class FpInfo {
        /**
         * Whether the user ticked the agreement on the login screen.
         */
        public boolean isCheckPrivacyAgree;
    }
}
