package com.obterex.sdk.pay.fun_store.utils

import android.content.Context

object Tools {

    /**
     * The anim resource id of that name in the app's package, 0 when there is none.
     */
    @JvmStatic
    fun getAnimation(context: Context, name: String): Int = context.resources.getIdentifier(name, "anim", context.packageName)
}
