/*
 * Holds store settings and persists a "don't tips" choice in shared preferences under
 * funstore_dont_tips. saveDontTipsCache stores the current interval, a timestamp and the pay type,
 * and defPayType reads them back to decide whether that pay type still applies. The clear methods
 * delete the entry, and the once-only variant relies on the companion flag mCleared, which every
 * instance shares.
 */
package com.obterex.sdk.pay.fun_store.data

import com.milavia.sdk.base.FunSdk
import com.milavia.sdk.base.utils.FunJson
import com.milavia.sdk.base.utils.FunSPref
import org.json.JSONObject

typealias StoreFullName = String?
typealias IntervalTime = Long

data class Config(val baseUrl: String?, val project: String?, val source: String, val openId: String?, val uid: Long, val accountId: String?, val lang: String,

                  val enable: Boolean = false, val popupMsg: String? = null, val openType: String? = null, val primaryColor: Int = 0,

                  val dontTipsInterval: IntervalTime = 0, val dontTipsText: String? = null, val dontTipsConfirmText: String? = null,

                  val payOpenMode: String  = "", val payOpenChannel: String = "", val payOpenMethod: String = "",
                  val webModeFailType:String = "",

                  val uiRes: UIRes = UIRes(), val customTabsColor: String? = null, val methodsDisplayType: String? = null) {

    var storeName: StoreFullName = null
        get() = if (field.isNullOrEmpty()) "ObteRex Store" else field

    var backupDomains: Array<String>? = null
        get() = field ?: emptyArray()

    fun hasRemoteDontTips() = dontTipsInterval>0 && !dontTipsText.isNullOrEmpty() && !dontTipsConfirmText.isNullOrEmpty()

    fun dontTipsCache(): String? = FunSPref.getStr(FunSdk.getAppContext(), "funstore_dont_tips")

    fun onlyClearOnceDontTipsCache(){
        // mCleared lives in the companion, so only the first call across all instances clears the
        // cache.
        if(mCleared) return
        mCleared = true
        clearDontTipsCache()
    }

    fun clearDontTipsCache() {
        FunSPref.remove(FunSdk.getAppContext(), "funstore_dont_tips")
    }

    /**
     * The interval is copied at save time, so defPayType judges expiry by the saved value, not the
     * current config.
     */
    fun saveDontTipsCache(payType: Int){
        JSONObject().also {
            it.put("interval", dontTipsInterval)
            it.put("last_time", System.currentTimeMillis())
            it.put("pay_type", payType)
        }.let {
            FunSPref.putStr(FunSdk.getAppContext(), "funstore_dont_tips", it.toString())
        }
    }

    // Returns the cached pay type while the cache is still valid, otherwise -1
    fun defPayType(): Int {
        // A disabled store always yields 1 and ignores any cache.
        if(!enable) return 1
        dontTipsCache()?.let {
            if(it.isEmpty()) return@let
            val cache = FunJson.toJObject(it)

            val interval = FunJson.optLong(cache, "interval")
            // Intervals under 1000 ms never expire, so the saved pay type is returned as is.
            if(interval<1000) return FunJson.optInt(cache, "pay_type",-1)

            val lastTime = FunJson.optLong(cache, "last_time")
            // Example: with an interval of 3600000 saved at time T, the pay type is returned up to
            // and including T+3600000, and -1 after that.
            return if(System.currentTimeMillis() - lastTime > interval) -1
            else {
                FunJson.optInt(cache, "pay_type",-1)
            }
        }
        return -1
    }

    companion object{
        var mCleared = false
        const val K_OPEN_IAP = "open_iap"
        const val K_POP_MOD = "pop_mod"
        const val K_WEB_MOD = "web_mod"
        const val K_WEBVIEW = "internal_webview"
        const val K_CUSTOM_TABS = "internal_cct"
        const val K_BROWSER = "external_browser"
        const val K_METHODS_DISPLAY_ALL = "all"
        const val K_WEBVIEW_FULL = "webview_full_screen"
        const val K_OPEN_POP_MOD = "open_pop_mod"
    }
}
