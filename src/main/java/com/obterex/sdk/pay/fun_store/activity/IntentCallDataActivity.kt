package com.obterex.sdk.pay.fun_store.activity

import android.app.Activity
import android.os.Bundle

/**
 * Receives the store's return link funstore://<package>?status=..&data=.. and hands its two values
 * to the runnable that CustomTabsHelper set, then finishes.
 */
class IntentCallDataActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.data?.let { uri ->
            mRunnable?.invoke(uri.getQueryParameter("status").orEmpty(), uri.getQueryParameter("data").orEmpty())
        }
        finish()
    }

    companion object {
        private var mRunnable: ((String, String) -> Unit)? = null

        @JvmStatic
        fun setRunnable(run: (String, String) -> Unit) {
            mRunnable = run
        }
    }
}
