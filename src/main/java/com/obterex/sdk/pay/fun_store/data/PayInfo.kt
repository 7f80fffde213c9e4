package com.obterex.sdk.pay.fun_store.data

/**
 * The store page to open.
 */
data class PayInfo(val openUrl: String)
