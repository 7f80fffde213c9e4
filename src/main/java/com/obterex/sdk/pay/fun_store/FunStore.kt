/*
 * A process-wide singleton that holds the store config and the game's callback between calls.
 * initSdk saves the callback at once and posts the player's details to askInit. mConfig is set
 * only when that answer arrives, so callSdk and biReport depend on both steps. callSdk opens a
 * store page in Custom Tabs or the browser, and biReport posts events on a worker thread.
 */
package com.obterex.sdk.pay.fun_store

import com.milavia.sdk.base.http.FunHttp
import com.milavia.sdk.base.log.FunLog
import com.milavia.sdk.base.utils.FunJson
import com.milavia.sdk.base.utils.appLang
import com.milavia.sdk.base.utils.openBrowser
import com.milavia.sdk.base.utils.orNotEmpty
import com.milavia.sdk.base.utils.sdkActivity
import com.milavia.sdk.base.utils.workThread
import com.obterex.sdk.pay.fun_store.data.Config
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.AskInitCallback
import com.obterex.sdk.pay.fun_store.views.CustomTabsHelper
import org.json.JSONObject

/**
 * The web store: init asks the store server at the game's base url, then callSdk opens the page
 * the game names. Every outcome goes to the callback given to initSdk.
 */
class FunStore private constructor() {

    /**
     * Null until the askInit answer arrives, whether init has not been called or its request is
     * still pending.
     */
    private var mConfig: Config? = null
    private var mCallback: ((JSONObject) -> Unit)? = null

    fun initSdk(config: JSONObject, callback: (JSONObject) -> Unit) {
        // Saved before the request, so a callSdk made while askInit is pending gets a "store is
        // not open" answer instead of an exception.
        mCallback = callback
        val baseUrl = FunJson.optString(config, "base_url")
        val project = FunJson.optString(config, "project")
        val source = FunJson.optString(config, "source")
        val openId = FunJson.optString(config, "open_id")
        val uid = FunJson.optLong(config, "uid")
        val accountId = FunJson.optString(config, "account_id")
        val lang = FunJson.optString(config, "lang").orNotEmpty { appLang() }
        // The backup domains are copied element by element into a String array for
        // AskInitCallback.
        val domains = FunJson.optJArray(config, "backup_domains").let { arr -> Array(arr.length()) { arr.optString(it) } }
        // Any value other than exactly "landscape" counts as not landscape.
        val isLandscape = FunJson.optString(config, "orientation") == "landscape"
        val body = JSONObject().put("project", project).put("source", source).put("open_id", openId).put("uid", uid)
            .put("account_id", accountId).put("lang", lang)
        // The reply handler stores the returned config and reports to the game, with open taken
        // from cfg.enable.
        FunHttp.post("$baseUrl/askInit", body, AskInitCallback(baseUrl, project, source, openId, uid, accountId, lang, isLandscape, { success, msg, cfg, data ->
            mConfig = cfg
            callback(JSONObject().put("success", success).put("message", msg).put("open", cfg.enable).put("data", data))
        }, domains))
    }

    /**
     * Opens data's url for the initialised config; before init it throws, for the caller to report.
     */
    fun callSdk(data: JSONObject) {
        // Before initSdk there is no callback to report through, so the failure is thrown to the
        // caller instead.
        val callback = mCallback ?: throw IllegalStateException("FunStore is not initialised")
        val config = mConfig
        val url = FunJson.optString(data, "url")
        if (config == null || !config.enable || url.isEmpty()) {
            // The message separates two cases. An enabled config with an empty url gives "no url".
            // A missing or disabled config gives "store is not open", whatever the url.
            callback(JSONObject().put("success", false).put("message", if (config?.enable == true) "no url" else "store is not open"))
            return
        }
        val activity = sdkActivity()
        // Custom Tabs are used only when the config asks for them and the device supports them;
        // every other case goes to the browser. The two paths answer with different keys: status
        // and data, or success and message.
        if (config.payOpenMethod == Config.K_CUSTOM_TABS && CustomTabsHelper.isSupport(activity)) {
            CustomTabsHelper.show(activity, PayInfo(url), config.customTabsColor) { status, value ->
                callback(JSONObject().put("status", status).put("data", value))
            }
        } else {
            openBrowser(activity, url) { success, msg -> callback(JSONObject().put("success", success).put("message", msg)) }
        }
    }

    fun biReport(event: String, params: JSONObject) {
        // Events sent before askInit has answered are dropped without a report.
        val config = mConfig ?: return
        // The merge builds a new object. On a key clash, the event, project, open_id and uid
        // written here win over params, and params itself is left unchanged.
        val body = FunJson.mergeNewJObject(params, JSONObject().put("event", event).put("project", config.project)
            .put("open_id", config.openId).put("uid", config.uid))
        workThread {
            // A failed post is only logged; the caller never sees it.
            runCatching { FunHttp.execute("${config.baseUrl}/bi", body) }.onFailure { FunLog.w("[funStore] >> FunStore::biReport > fail", it) }
        }
    }

    companion object {
        /**
         * Created eagerly with the class. All callers share its config and callback, and a second
         * initSdk replaces the callback and, once answered, the config.
         */
        private val INSTANCE = FunStore()

        @JvmStatic
        fun get(): FunStore = INSTANCE
    }
}
