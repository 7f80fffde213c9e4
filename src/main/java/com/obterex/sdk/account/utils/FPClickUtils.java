package com.obterex.sdk.account.utils;

import com.milavia.sdk.base.utils.LimitTimeUtil;

public final class FPClickUtils {

    private FPClickUtils() {
    }

    /**
     * A tap within 500 ms of the last counted one is fast.
     */
    public static boolean isFastClick() {
        return !LimitTimeUtil.getLimitTime("fp_account__click", 500, 1).isLegal();
    }
}
