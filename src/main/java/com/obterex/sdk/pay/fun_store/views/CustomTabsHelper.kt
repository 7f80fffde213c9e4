/*
 * Opens a payment URL in a Custom Tab and picks which browser package provides it. `show` starts a
 * background service bind, builds and launches the tab intent, and then registers the result
 * callback with IntentCallDataActivity. The chosen package is resolved once and cached in
 * `sPackageNameToUse`. `mClient` and `mSession` are filled when the service connects and cleared
 * when it disconnects. `isSupport` and the package-name helpers let callers check availability
 * before calling `show`.
 */
package com.obterex.sdk.pay.fun_store.views

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

import com.milavia.sdk.base.log.FunLog
import com.obterex.sdk.pay.fun_store.activity.IntentCallDataActivity
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.Tools

import java.util.ArrayList

object CustomTabsHelper {
    /**
     * Holds the cached result of `getPackageNameToUse`. Once it is non-null it is returned without
     * re-querying; a null result is recomputed on every call.
     */
    private var sPackageNameToUse: String? = null
    const val STABLE_PACKAGE = "com.android.chrome"
    const val BETA_PACKAGE = "com.chrome.beta"
    const val DEV_PACKAGE = "com.chrome.dev"
    const val LOCAL_PACKAGE = "com.google.android.apps.chrome"
    /**
     * This action is used to probe whether a browser package exposes a Custom Tabs service.
     */
    private const val ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService"
    private const val EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE"
    private var mClient: CustomTabsClient? = null
    private var mSession: CustomTabsSession? = null
    /**
     * When the service connects, this stores the client, warms it up and opens a session. When it
     * disconnects, both are cleared, so the next `bindCustomTabService` call binds again.
     */
    private val mConnection: CustomTabsServiceConnection =
        object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(
                name: ComponentName,
                client: CustomTabsClient
            ) {
                mClient = client
                client.warmup(0)

                mSession = client.newSession(CustomTabsCallback())

                try {
                    // The engagement-signals check only logs and returns. RemoteException and any
                    // other Throwable are logged and swallowed so the connection callback cannot
                    // crash.
                    if (mSession?.isEngagementSignalsApiAvailable(Bundle.EMPTY) != true) {
                        FunLog.d("CustomTab Engagement signals not available, make sure to use the latest Chrome version and enable via chrome://flags/#cct-real-time-engagement-signals")
                        return
                    }
                } catch (e: RemoteException) {
                    FunLog.w("The Service died while responding to the request.", e)
                } catch (e: Throwable) {
                    FunLog.w("Engagement Signals API isn't supported by the browser.", e)
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                mClient = null
                mSession = null
            }
        }

    fun show(
        activity: Activity,
        info: PayInfo,
        toolBarColor: String?,
        call: (String, String) -> Unit
    ) {
        val context: Context = activity
        // Binding is asynchronous and the launch below does not wait for it, so the first tab can
        // open before warmup or a session exists.
        bindCustomTabService(context.applicationContext)
        val openUrl = info.openUrl
        val intentBuilder = CustomTabsIntent.Builder()
            .setShareIdentityEnabled(true)
            .setBookmarksButtonEnabled(false)
            .setDownloadButtonEnabled(false)
            .setUrlBarHidingEnabled(true)
            .setShowTitle(true)
            .setCloseButtonPosition(CustomTabsIntent.CLOSE_BUTTON_POSITION_START)
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .setStartAnimations(
                context,
                Tools.getAnimation(context, "funstore_slide_in_down"),
                Tools.getAnimation(context, "funstore_slide_nothing")
            )
            .setExitAnimations(
                context,
                Tools.getAnimation(context, "funstore_slide_nothing"),
                Tools.getAnimation(context, "funstore_slide_out_down")
            )
            .setSendToExternalDefaultHandlerEnabled(true)

        // An unparseable color makes `parseColor` throw; the error is caught and logged, and the
        // tab opens with default colors.
        if (!toolBarColor.isNullOrEmpty()) {
            try {
                val color = Color.parseColor(toolBarColor)
                intentBuilder.setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(color)
                        .setNavigationBarColor(color)
                        .setSecondaryToolbarColor(color)
                        .setNavigationBarDividerColor(color)
                        .build()
                )
            } catch (t: Throwable) {
                FunLog.e("CustomTabsHelper.show toolBarColor err", t)
            }
        }
        val separator = if (openUrl.contains('?')) '&' else '?'
        val url = Uri.parse("${openUrl}${separator}android_package_id=funstore://${activity.packageName}")
        val intentBrowser = intentBuilder.build()
        intentBrowser.launchUrl(context, url)
        // The callback is registered only after `launchUrl`, so it replaces any callback left by
        // an earlier `show`.
        IntentCallDataActivity.setRunnable(call)
    }

    private fun bindCustomTabService(context: Context) {
        // No rebind happens while a client is connected, and none happens when no package supports
        // Custom Tabs.
        if (mClient != null) return
        val packageNameToUse = getPackageNameToUse(context) ?: return
        CustomTabsClient.bindCustomTabsService(context, packageNameToUse, mConnection)
    }

    fun getPackageNameToUse(context: Context): String? {
        if (sPackageNameToUse != null) return sPackageNameToUse

        val pm = context.packageManager
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
        val resolvedActivityInfo = pm.resolveActivity(activityIntent, 0)
        // Get default VIEW intent handler
        val defaultViewHandlerPackageName = resolvedActivityInfo?.activityInfo?.packageName

        // Get all apps that can handle VIEW intent
        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs: MutableList<String> = ArrayList()
        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.setPackage(info.activityInfo.packageName)
            // Only apps that also resolve the Custom Tabs service action are kept as candidates.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }
        // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
        // and service calls.
        sPackageNameToUse =
            if (packagesSupportingCustomTabs.isEmpty()) {
                // If no app supports Custom Tabs, the result is null, and because null is not
                // cached the scan repeats on the next call.
                null
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !hasSpecializedHandlerIntents(context, activityIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)
            ) {
                // The default browser is chosen only if it supports Custom Tabs and no app has
                // claimed specific web links.
                defaultViewHandlerPackageName
            } else {
                // Otherwise the first supporting app is chosen, in the order the package manager
                // returned them.
                packagesSupportingCustomTabs[0]
            }
        return sPackageNameToUse
    }

    /**
     * With `isDef` set, only the library's default-browser lookup counts. Otherwise the cached
     * scan is tried first, and `getSupportPackageName` is the fallback.
     */
    fun isSupport(context: Context, isDef: Boolean = false): Boolean {
        return if (isDef) {
            !TextUtils.isEmpty(getDefSupportPackageName(context))
        } else {
            val packageName = getPackageNameToUse(context) ?: getSupportPackageName(context)
            !TextUtils.isEmpty(packageName)
        }
    }

    fun getDefSupportPackageName(context: Context): String? {
        // With an empty candidate list, the library can only return the default browser, and only
        // if that browser supports Custom Tabs.
        return CustomTabsClient.getPackageName(context, ArrayList())
    }

    fun getSupportPackageName(context: Context): String? {
        return try {
            val uri = Uri.parse("https://")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val pm = context.packageManager
            // `MATCH_ALL` lists every handler of https links. Passing `ignoreDefault` false lets
            // the library prefer the default browser among them.
            val list = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL)
            val packageNames = ArrayList<String>()
            list.forEach {
                packageNames.add(it.activityInfo.packageName)
            }
            CustomTabsClient.getPackageName(context, packageNames, false)
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Returns true when some handler's resolved filter declares both a data authority and a data
     * path, meaning an app has claimed specific web links rather than the generic scheme.
     */
    private fun hasSpecializedHandlerIntents(
        context: Context,
        intent: Intent
    ): Boolean {
        try {
            val pm = context.packageManager
            val handlers = pm.queryIntentActivities(
                intent,
                PackageManager.GET_RESOLVED_FILTER
            )
            if (handlers.isEmpty()) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                if (filter.countDataAuthorities() == 0 ||
                    filter.countDataPaths() == 0
                ) continue
                if (resolveInfo.activityInfo == null) continue
                return true
            }
        } catch (e: RuntimeException) {
            // A package-manager RuntimeException is logged and treated as "no specialized
            // handler".
            FunLog.e("Runtime exception while getting specialized handlers")
        }
        return false
    }

    /**
     * Returns a fixed five-element array: a leading blank entry, then the stable, beta, dev and
     * local Chrome package names in that order.
     */
    fun getPackages(): Array<String> {
        return arrayOf("", STABLE_PACKAGE, BETA_PACKAGE, DEV_PACKAGE, LOCAL_PACKAGE)
    }
}
