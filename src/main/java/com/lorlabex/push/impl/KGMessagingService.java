package com.lorlabex.push.impl;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.push.KGPush;
import com.lorlabex.push.KGPushUtil;

/**
 * FCM's messaging service: new tokens and remote messages go to the push SDK.
 */
public class KGMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        KGPush.Impl().refreshPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        KGPushUtil.biReceivedRemoteMessage(message.getData());
        KGPushUtil.handleRemotePush(this, message.getData());
    }
}
