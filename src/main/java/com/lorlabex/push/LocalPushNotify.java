/*
 * Turns a fired local-notification broadcast into a shown notification. The receiver filters on
 * KGPush.LOCAL_NOTIFICATION_ACTION and copies the name, title, message and data extras onto the
 * app's launch intent. It resolves the icon and sound from resources by name, then hands
 * everything to KGPushUtil.showNotification.
 */
package com.lorlabex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Receives the alarm of KGPush.sendLocalNotification and shows its notification; the tap opens
 * the app's launch activity with the action and extras that KGPush reads on resume.
 */
public class LocalPushNotify extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!KGPush.LOCAL_NOTIFICATION_ACTION.equals(intent.getAction())) {
            return;
        }
        final String pkg = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // The launch intent is null when the package has no launcher activity; it is then passed
        // on as null.
        if (null != launchIntent) {
            launchIntent.setAction(KGPush.LOCAL_NOTIFICATION_ACTION);
            for (String key : new String[]{"name", "title", "message", "data"}) {
                launchIntent.putExtra(key, intent.getStringExtra(key));
            }
        }

        // getIdentifier gives 0 when kg_gcm_icon is missing, and the app's own icon is used
        // instead.
        int smallIcon = context.getResources().getIdentifier("kg_gcm_icon", "drawable", pkg);
        smallIcon = smallIcon == 0 ? context.getApplicationInfo().icon : smallIcon;

        final String soundName = intent.getStringExtra("soundName");
        // An empty name, or a name with no raw resource, both give 0 and fall back to the default
        // notification sound.
        final int sound = TextUtils.isEmpty(soundName) ? 0 : context.getResources().getIdentifier(soundName, "raw", pkg);
        final Uri soundUri = sound == 0 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse("android.resource://" + pkg + "/" + sound);

        KGPushUtil.showNotification(context, intent.getStringExtra("title"), intent.getStringExtra("message"), smallIcon, soundUri, launchIntent);
    }
}
