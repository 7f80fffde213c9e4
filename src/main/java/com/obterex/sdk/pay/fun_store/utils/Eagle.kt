/*
 * Writes the store's log lines. callSdkFailed logs at error level with the data and the throwable.
 * initApi logs the init answer's fields at info level, and its last four fields default to null.
 */
package com.obterex.sdk.pay.fun_store.utils

import com.milavia.sdk.base.log.FunLog

/**
 * The store's log of the init answer and of failed calls.
 */
object Eagle {

    @JvmStatic
    fun callSdkFailed(dataJson: String?, throwable: Throwable) {
        FunLog.e("[funStore] >> Eagle::callSdkFailed > data: {0}", dataJson, throwable)
    }

    @JvmStatic
    fun initApi(success: Boolean, code: Int, info: String?, url: String?, status: String? = null, openType: String? = null,
                payOpenMode: String? = null, payOpenChannel: String? = null) {
        FunLog.i("[funStore] >> Eagle::initApi > success: {0}, code: {1}, info: {2}, url: {3}, status: {4}, openType: {5}, payOpenMode: {6}, payOpenChannel: {7}",
            success, code, info, url, status, openType, payOpenMode, payOpenChannel)
    }
}
