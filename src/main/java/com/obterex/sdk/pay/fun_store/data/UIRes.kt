package com.obterex.sdk.pay.fun_store.data

import org.json.JSONObject

/**
 * The store's look from the init answer: its images, primary colour, orientation and is_mj.
 */
data class UIRes(val images: JSONObject? = null, val primaryColor: Int = 0, val isLandscape: Boolean = false, val isMj: Boolean = false)
