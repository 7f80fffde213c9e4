/*
 * Bridges Unity and the store SDK: init hands the config to FunStore and sends each JSON result to
 * the FunStoreCallback method of the GameObject named by setGameObjectName, while callSdk forwards
 * requests inside mainThread. The name is read at each send, so set it before results arrive.
 */
package com.obterex.sdk.pay.fun_store.bridge

import com.milavia.sdk.base.log.FunLog
import com.milavia.sdk.base.utils.FunJson
import com.milavia.sdk.base.utils.mainThread
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.utils.Eagle
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

object UBridge {

    private var mGoName: String? = null

    @JvmStatic
    fun setGameObjectName(goName: String?) {
        mGoName = goName
    }

    @JvmStatic
    fun init(configStr: String?) {
        FunStore.get().initSdk(FunJson.toJObject(configStr)) { jo: JSONObject ->
            FunLog.d("[funStore] >> UBridge::init > sendToUnity, msg: {1}", jo.toString())
            // A failed send is only logged, so this SDK callback never throws.
            runCatching { UnityPlayer.UnitySendMessage(mGoName, "FunStoreCallback", jo.toString()) }.onFailure { FunLog.e("[funStore] >> UBridge::init > back data to unity fail", it) }
        }
    }

    @JvmStatic
    fun callSdk(dataJson: String?) {
        mainThread {
            runCatching {
                FunStore.get().callSdk(FunJson.toJObject(dataJson))
            }.onFailure {
                FunLog.e("[funStore] >> UBridge::callSdk > callSdk err", it)
                Eagle.callSdkFailed(dataJson, it)
            }
        }
    }


}
