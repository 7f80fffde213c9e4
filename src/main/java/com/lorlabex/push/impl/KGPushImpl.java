package com.lorlabex.push.impl;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorlabex.push.KGPush;

/**
 * The push SDK on Firebase Cloud Messaging; KGPush.Impl() creates it by name.
 */
public class KGPushImpl extends KGPush {

    @Override
    protected void getDevicePushToken(OnPushTokenSuccessListener onPushTokenSuccessListener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
                onPushTokenSuccessListener.onToken(task.isSuccessful() ? task.getResult() : ""));
    }
}
