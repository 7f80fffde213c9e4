/*
 * Top-level helpers that mostly forward to SDK singletons: logging goes to FunLog, activity and
 * context lookup to FunSdk, resources to FunResUtil, threading to ThreadUtil, and key-value
 * storage to FunSPref. The JvmName annotation exposes them to Java as static methods of one
 * ExtUtils class. Many resource and storage helpers fetch the application context from FunSdk on
 * every call instead of keeping it. The map and JSON helpers at the end rely on nothing else here
 * and fall back to the caller's default on null or unparsable input.
 */
@file:JvmName("ExtUtils")

package com.milavia.sdk.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.milavia.sdk.base.FunSdk
import com.milavia.sdk.base.log.FunLog
import com.milavia.sdk.base.utils.thread.ThreadUtil
import com.milavia.sdk.base.widget.interfaces.IFunView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.json.JSONObject
import android.net.Uri
import java.util.Locale

/**
 * Built by MainScope, so coroutines launched here run on the main dispatcher under a supervisor
 * job, where one failing child does not cancel its siblings.
 */
val mainScope: CoroutineScope = MainScope()

fun logEnable(): Boolean = FunLog.getLogEnable()
fun logV(msg: String?) = FunLog.v(msg)
fun logV(msg: String?, vararg obj: Any?) = FunLog.v(msg, *obj)
fun logD(msg: String?) = FunLog.d(msg)
fun logD(msg: String?, vararg obj: Any?) = FunLog.d(msg, *obj)
fun logI(msg: String?) = FunLog.i(msg)
fun logI(msg: String?, vararg obj: Any?) = FunLog.i(msg, *obj)
fun logW(msg: String?) = FunLog.w(msg)
fun logW(msg: String?, tr: Throwable?) = FunLog.w(msg, tr)
fun logW(msg: String?, vararg obj: Any?) = FunLog.w(msg, *obj)
fun logE(msg: String?) = FunLog.e(msg)
fun logE(msg: String?, tr: Throwable?) = FunLog.e(msg, tr)
fun logE(msg: String?, vararg obj: Any?) = FunLog.e(msg, *obj)
fun logVersion(module: String?, fpxVer: String?, sdkVer: String?, commitId: String?) = FunLog.logVersion(module, fpxVer, sdkVer, commitId)

/**
 * Returns the receiver so creation and attachment can be chained; with a null parent the view
 * stays detached.
 */
fun <T : View> T.addToView(parent: ViewGroup?): T = also {
    parent?.addView(it)
}

fun sdkActivity(): Activity = FunSdk.getActivity()
fun sdkAppContext(): Context = FunSdk.getAppContext()
/**
 * If resources or configuration is null the comparison is false; both this and isHorScreen are
 * false for an undefined orientation.
 */
fun isVerScreen() = sdkAppContext().resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
fun isHorScreen() = sdkAppContext().resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

fun <T : IFunView?> findFunView(groupId: String, id: String): T? = FunViewManager.getView(groupId, id)

/**
 * The manager returns a plain IFunView; the cast back to T is unchecked, so a mismatch only fails
 * where the caller uses the result as T.
 */
fun <T : IFunView> T.showFunView(): T {
    val view: IFunView = FunViewManager.show(this)
    @Suppress("UNCHECKED_CAST")
    return view as T
}

fun resString(name: String): String = FunResUtil.getString(name)
fun resString(id: Int): String = sdkAppContext().resources.getString(id)
fun resColor(name: String) = FunResUtil.getColor(name)
fun Context.resColor(name: String) = FunResUtil.getColor(this, name)
fun Context.resColorId(name: String) = FunResUtil.getColorId(this, name)
fun resDrawableId(name: String) = FunResUtil.getDrawable(name)
fun Context.resDrawableId(name: String) = FunResUtil.getDrawable(this, name)
fun resBool(name: String) = FunResUtil.getBool(name)
fun Context.resBool(name: String) = FunResUtil.getBool(this, name)
fun resLayoutId(name: String) = FunResUtil.getLayout(name)
fun Context.resLayoutId(name: String) = FunResUtil.getLayoutId(this, name)
fun Context.resId(name: String) = FunResUtil.getId(this, name)

/**
 * A delay of zero or below uses the overload without a delay.
 */
fun mainThread(delay: Long = 0, run: Runnable) {
    if (delay > 0) {
        ThreadUtil.runOnUI(delay, run)
    } else {
        ThreadUtil.runOnUI(run)
    }
}

fun workThread(run: Runnable) = ThreadUtil.exec(run)

fun View.removeSelf() {
    (parent as? ViewGroup)?.removeView(this)
}

fun Boolean.ifTrue(action: () -> Unit) {
    if (this) action()
}

fun Boolean.ifFalse(action: () -> Unit) {
    if (!this) action()
}

fun <T> T?.ifNull(action: () -> Unit) {
    if (this == null) action()
}

fun Boolean?.isTrue(): Boolean = this == true

/**
 * Only null and "" trigger the default; " " is returned unchanged.
 */
fun String?.orNotEmpty(default: () -> String): String = if (this == null || isEmpty()) default() else this

fun appLang(): String = FunLanguageUtils.getLocaleLang()

fun defCountry(): String = Locale.getDefault().country

fun isGlobalApp(): Boolean = FunLanguageUtils.isAPPGlobal()

/**
 * Returns null when getSystemService yields null.
 */
fun <T : Any> sysService(name: String): T? = sdkAppContext().getSystemService(name) as? T

/**
 * Every storage helper below defaults to this same preference file name; pass name to target
 * another file.
 */
fun spSave(key: String, value: String?, name: String = "fun_sdk__base_pref") {
    FunSPref.putStr(sdkAppContext(), key, value, name)
}

fun spGetStr(key: String, defVal: String? = null, name: String = "fun_sdk__base_pref"): String? {
    return FunSPref.getStr(sdkAppContext(), key, defVal, name)
}

fun spSave(key: String, value: Int, name: String = "fun_sdk__base_pref") {
    FunSPref.putInt(sdkAppContext(), key, value, name)
}

fun spGetInt(key: String, defVal: Int = 0, name: String = "fun_sdk__base_pref"): Int {
    return FunSPref.getInt(sdkAppContext(), key, defVal, name)
}

fun spSave(key: String, value: Long, name: String = "fun_sdk__base_pref") {
    FunSPref.putLong(sdkAppContext(), key, value, name)
}

fun spGetLong(key: String, defVal: Long = 0, name: String = "fun_sdk__base_pref"): Long {
    return FunSPref.getLong(sdkAppContext(), key, defVal, name)
}

fun spSave(key: String, value: Boolean, name: String = "fun_sdk__base_pref") {
    FunSPref.putBool(sdkAppContext(), key, value, name)
}

fun spGetBool(key: String, defVal: Boolean = false, name: String = "fun_sdk__base_pref"): Boolean {
    return FunSPref.getBool(sdkAppContext(), key, defVal, name)
}

fun spRemove(key: String, name: String = "fun_sdk__base_pref") {
    FunSPref.remove(sdkAppContext(), key, name)
}

fun spContains(key: String, name: String = "fun_sdk__base_pref"): Boolean = FunSPref.contains(sdkAppContext(), key, name)

/**
 * Each step is wrapped in runCatching, so failures are swallowed. With HIDE_NOT_ALWAYS the
 * keyboard stays up if it was shown with SHOW_FORCED.
 */
fun hideKeyBoard(view: View) {
    runCatching { view.clearFocus() }
    sysService<InputMethodManager>(Context.INPUT_METHOD_SERVICE)?.let { imm ->
        runCatching { imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
    }
}

// The callback gets (true, "ok") on success, or (false, message) if the activity could not be started.
fun openBrowser(context: Context, url: String?, error: ((Boolean, String?) -> Unit)? = null) {
    runCatching {
        // A null url gives an ACTION_VIEW intent with no data; a throw from startActivity, such as
        // no matching activity, reaches onFailure.
        context.startActivity(Intent(Intent.ACTION_VIEW, url?.let { Uri.parse(it) }))
        error?.invoke(true, "ok")
    }.onFailure {
        FunLog.w("ExtUtils::openBrowser > startActivity fail", it)
        error?.invoke(false, it.message)
    }
}

/**
 * A missing key or null value gives defVal; other values use toString, so 5 becomes "5".
 */
fun Map<out String, Any>?.optString(key: String, defVal: String? = null): String? {
    this ?: return defVal
    val value = this[key]
    return value?.toString() ?: defVal
}

fun Map<out String, Any>?.optInt(key: String, defVal: Int? = null): Int? {
    this ?: return defVal
    val value = this[key]
    // An Int is used as is; anything else is parsed from its text. For example, 7L gives "7" and
    // then 7, while 4.5 gives "4.5", the parse fails and defVal is used.
    val intVal = value as? Int ?: value?.let { t -> runCatching { t.toString().toInt() }.getOrElse { defVal } }
    return intVal ?: defVal
}

fun Map<out String, Any>?.optLong(key: String, defVal: Long? = null): Long? {
    this ?: return defVal
    val value = this[key]
    // An Int is not a Long, so 5 is parsed from "5" into 5L. Text like "abc" yields defVal.
    val longVal = value as? Long ?: value?.let { t -> runCatching { t.toString().toLong() }.getOrElse { defVal } }
    return longVal ?: defVal
}

/**
 * Copies values shallowly: nested JSONObject and JSONArray values stay as they are, and explicit
 * JSON nulls stay as JSONObject.NULL. A null receiver gives null when nullable is true, otherwise
 * an empty map.
 */
fun JSONObject?.toMap(nullable: Boolean = false): MutableMap<String, Any?>? {
    return this?.let { t ->
        val map = mutableMapOf<String, Any?>()
        val keys = t.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            map[key] = t.opt(key)
        }
        // let is inline, so this returns from toMap itself; the elvis branch only runs when the
        // receiver is null.
        return map
    } ?: if (nullable) null else mutableMapOf<String, Any?>()
}
