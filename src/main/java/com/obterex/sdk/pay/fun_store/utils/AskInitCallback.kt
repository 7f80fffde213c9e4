/*
 * Handles the reply to the init request by turning its JSON body into a Config and sending it to
 * the caller. The success path reads `code`, `message` and the `data` object, builds a UIRes and a
 * Config from them plus the constructor values, and reconciles the locally cached don't-tip
 * setting. It then calls the handler, `Eagle.initApi` and the `funstore_init` BI report, in that
 * order. The failure path builds a Config from the constructor values alone and reports `-1` as
 * the error code.
 */
package com.obterex.sdk.pay.fun_store.utils

import com.milavia.sdk.base.exceptions.FunHttpException
import com.milavia.sdk.base.http.FunResponse
import com.milavia.sdk.base.http.interfaces.FunCallback
import com.milavia.sdk.base.log.FunLog
import com.milavia.sdk.base.utils.FunJson
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.data.Config
import com.obterex.sdk.pay.fun_store.data.UIRes

import org.json.JSONObject

/**
 * The constructor values are copied into every Config this callback builds. `source` and `lang`
 * are force-unwrapped with `!!` on both paths, so if either is null a NullPointerException is
 * thrown before the handler is reached.
 */
class AskInitCallback(
    private val baseUrl: String?,
    private val gameProject: String?,
    private val source: String?,
    private val openId: String?,
    private val uid: Long,
    private val accountId: String?,
    private val lang: String?,
    private val isLandscape: Boolean,
    private val handler: (isSuccess: Boolean, errorMsg: String, Config, data: JSONObject) -> Unit,
    private val backupDomains: Array<String>?
) : FunCallback {

    override fun onResponse(resp: FunResponse) {
        FunLog.d("[funStore] >> ApiUtil::askInit > {1}", resp)
        val data = resp.bodyJson()
        FunLog.d("[funStore] >> ApiUtil::askInit > bodyJson: {1}", data)
        // 收到 200 response, 需要检查 body.data.code
        val code = FunJson.optInt(data, "code", -1)
        val msg = FunJson.optString(data, "message")
        val objData = FunJson.optJObject(data, "data")
        val objImages = FunJson.optJObject(objData, "images")
        val primaryColor = FunJson.optInt(objData, "primary_color")
        val status = FunJson.optString(objData, "status")
        val isMj = FunJson.optInt(objData, "is_mj") == 1
        // When the server omits `pay_open_mode`, it falls back to `Config.K_POP_MOD`.
        val payOpenMode = FunJson.optString(objData,"pay_open_mode",Config.K_POP_MOD)
        val payOpenChannel = FunJson.optString(objData,"pay_open_channel")
        val payOpenMethod = FunJson.optString(objData,"pay_open_method")
        val payModFailureType = FunJson.optString(objData,"web_mod_failure_type")
        // Unlike most fields here, these two default to null rather than the helper's usual
        // fallback, so an absent value stays distinguishable.
        val cctTabBarColor = FunJson.optString(objData,"cct_tab_color", null)
        val webPaymentMethodsDisplayType = FunJson.optString(objData, "web_payment_methods_display_type", null)


        // Being open needs both conditions. For example, code 0 with status "closed" gives
        // `isOpen` false, yet the handler still receives success, because success there only
        // checks code.
        val isOpen = (code == 0 && status == "open")
        val popMsg = FunJson.optString(objData, "popup_msg")
        val openType = FunJson.optString(objData, "open_type")
        val noLongerTip = FunJson.optLong(objData, "no_longer_tip")
        val noLongerTipLang = FunJson.optString(objData, "no_longer_tip_lang")
        val noLongerTipPopupLang = FunJson.optString(objData, "no_longer_tip_popup_lang")
        val uiRes = UIRes(objImages, primaryColor, isLandscape, isMj)
        // `no_longer_tip` is multiplied by 1000 before it is stored, so a server value of 3600
        // reaches Config as 3600000.
        val config = Config(
            baseUrl,
            gameProject,
            source!!,
            openId,
            uid,
            accountId,
            lang!!,
            isOpen,
            popMsg,
            openType,
            primaryColor,
            noLongerTip * 1000,
            noLongerTipLang,
            noLongerTipPopupLang,
            payOpenMode,
            payOpenChannel,
            payOpenMethod,
            payModFailureType,
            uiRes,
            cctTabBarColor,
            webPaymentMethodsDisplayType
        )
        config.storeName = FunJson.optString(objData, "store_name")
        config.backupDomains = backupDomains
        // If the server sets a don't-tip rule, a cached entry is kept only while its JSON
        // `interval` equals `config.dontTipsInterval`; any difference clears it. Without a server
        // rule, the cache goes through `onlyClearOnceDontTipsCache` instead.
        if (config.hasRemoteDontTips()) {
            val localCache = config.dontTipsCache()
            localCache?.let {
                val cacheJson = FunJson.toJObject(localCache)
                val cacheInterval = FunJson.optLong(cacheJson, "interval")
                if (config.dontTipsInterval != cacheInterval) {
                    config.clearDontTipsCache()
                }
            }
        } else {
            config.onlyClearOnceDontTipsCache()
        }

        handler(code == 0, msg, config, objData)
        // Eagle receives the raw body prefixed with "200 | ", along with status, open type and the
        // pay-open mode and channel.
        Eagle.initApi(code == 0, code, "200 | ${resp.bodyString()}", resp.url(), status, config.openType, payOpenMode, payOpenChannel)

        FunStore.get().biReport("funstore_init", JSONObject().apply {
            put("status", if (code == 0) "success" else "fail")
            // This path hard-codes the HTTP code as 200, while `error_code` carries the body's
            // `code`.
            put("http_code", 200)
            put("error_code", code)
            put("error_message", msg)
            put("url", resp.url())
        })
    }

    /**
     * On transport failure the handler gets a Config with only identity fields (no remote settings
     * or backup-domain-free defaults beyond what is set below) and an empty JSONObject. Eagle and
     * the BI report both use -1 as the error code.
     */
    override fun onFailure(ex: FunHttpException) {
        FunLog.e("[funStore] >> ApiUtil::askInit > fail: {1}", ex.httpInfo())

        val msg = ex.httpInfo()
        val config = Config(baseUrl, gameProject, source!!, openId, uid, accountId, lang!!)
        config.backupDomains = backupDomains
        handler(false, msg, config, JSONObject())
        Eagle.initApi(false, -1, ex.httpInfo(), ex.url())

        FunStore.get().biReport("funstore_init", JSONObject().apply {
            put("status", "fail")
            put("http_code", ex.httpCode())
            put("error_code", -1)
            put("error_message", ex.httpInfo())
            put("url", ex.url())
        })
    }

}
