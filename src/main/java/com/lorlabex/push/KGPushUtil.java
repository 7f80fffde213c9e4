/*
 * Static helpers for remote push. handleRemotePush turns an incoming key-value payload into JSON
 * and passes it to the handler registered on KGPush. Only while the app is not in the foreground
 * does it also post a system notification. Tapping that notification relaunches the app with the
 * payload under "gcm_message" and the remote action, which KGPush reads on resume.
 * showNotification builds and posts the notification, creating a channel on Android O and later,
 * and two BI helpers report arrival and click events on a background thread.
 */
package com.lorlabex.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.milavia.sdk.base.utils.FunJson;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.bi_helper.BiHelper;

import java.util.Map;

import org.json.JSONObject;

public final class KGPushUtil {

    /**
     * Example: {"title":"Hi","message":"Go"} reaches the handler as that JSON and, in the
     * background, shows "Hi"/"Go". A payload without a non-empty "message" is delivered but never
     * shown.
     */
    public static void handleRemotePush(Context context, Map<String, String> data) {
        String pushMessage = null;
        try {
            JSONObject pushJson = new JSONObject();
            if (null != data && !data.isEmpty()) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    FunJson.put(pushJson, entry.getKey(), entry.getValue());
                }
            }

            // pushMessage stays null if building the JSON throws, so the launch intent then
            // carries no payload.
            pushMessage = pushJson.toString();
            if (null != KGPush.Impl() && null != KGPush.Impl().getPushHandler()) {
                KGPush.Impl().getPushHandler().receivePushNotificationMessage(pushMessage);
            }

        } catch (Exception e) {
            KGLog.w(KGPush._TAG, "[KGPushUtil|handleRemotePush] receive push notification msg failed", e);
        }

        if (KGActivityLifecycle.isAppInForeground) {
            KGLog.d(KGPush._TAG, "[KGPushUtil|handleRemotePush] isAppInForeground: true, don't show notification");
            return;
        }

        final String msg = data.get("message");

        if (TextUtils.isEmpty(msg)) {
            KGLog.d(KGPush._TAG, "[KGPushUtil|handleRemotePush] msg is null");
            return;
        }

        PackageManager packageManager = context.getPackageManager();

        // getIdentifier returns 0 when the drawable does not exist, which selects the app's own
        // icon instead.
        int smallIcon = context.getResources().getIdentifier("kg_gcm_icon", "drawable", context.getPackageName());
        smallIcon = smallIcon == 0 ? context.getApplicationInfo().icon : smallIcon;

        Uri       soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The launch intent is passed on even when null; its extra and action are what
        // KGPush.handleIntentDataAndCallback checks for a remote click.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (null != launchIntent) {
            launchIntent.putExtra("gcm_message", pushMessage);
            launchIntent.setAction(KGPush.REMOTE_NOTIFICATION_ACTION);
        }

        showNotification(context, data.get("title"), msg, smallIcon, soundUri, launchIntent);
    }

    /**
     * Skips blacklisted devices and empty messages; every other failure is logged rather than
     * thrown.
     */
    public static void showNotification(Context context, String title, String msg, int smallIconResId, Uri soundUri, Intent launchIntent) {

        if (inAndroidNDeviceBlackList()) {
            KGLog.d(KGPush._TAG, "[KGPushUtil|showNotification] in android n device black list, don't show");
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            KGLog.d(KGPush._TAG, "[KGPushUtil|showNotification] msg is empty");
            return;
        }

        try {
            KGLog.d_F(KGPush._TAG, "[KGPushUtil|showNotification] t:{0}, m:{1}, s:{2}", title, msg, soundUri);
            // Uptime in milliseconds gives each call its own id, so notifications and their
            // PendingIntents do not replace one another. The same value serves as the notification
            // id, and after about 24.8 days of uptime the cast wraps to negative values.
            int requestId = (int) SystemClock.elapsedRealtime();

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_ONE_SHOT lets the tap intent fire once only.
                pendingIntent = PendingIntent.getActivity(context, requestId, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, requestId, launchIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            ApplicationInfo info = context.getApplicationInfo();

            // An empty or null title falls back to the application label.
            title = TextUtils.isEmpty(title) ? info.loadLabel(context.getPackageManager()).toString() : title;

            Notification notification;

            // The channel id is the package name, the same id created below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new NotificationCompat.Builder(context, context.getPackageName())
                        .setSmallIcon(smallIconResId)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), info.icon))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .build();
            } else {
                notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIconResId)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), info.icon))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .build();
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = context.getPackageName();
                // Creating a channel whose id already exists does not change its importance, sound
                // or vibration; only name and description are updated.
                NotificationChannel channel = new NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("LorlaBex Games");
                channel.enableLights(true);
                channel.setLightColor(Color.WHITE);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                channel.setSound(soundUri, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(requestId, notification);
        } catch (Exception e) {
            KGLog.e(KGPush._TAG, "[KGPushUtil|showNotification] show notification failed", e);
        }
    }
    private static boolean inAndroidNDeviceBlackList() {
        // Matches only API 24 exactly, so 7.1 devices with the same model string still get
        // notifications.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N && Build.MODEL.contains("Galaxy Tab");
    }

    // 收到远程通知时回调
    public static void biReceivedRemoteMessage(Map<String, String> remoteMessage) {
        // Empty or null payloads send no event; the send runs on a separate thread so the caller
        // is not blocked.
        if (null == remoteMessage || remoteMessage.isEmpty()) {
            return;
        }

        ThreadUtil.start(() -> {
            JSONObject kgBiData = new JSONObject();
            FunJson.put(kgBiData, "event", "sdk_push_info");
            FunJson.put(kgBiData, "bi_tag", "core");
            FunJson.put(kgBiData, "sdk_service", "push");
            FunJson.put(kgBiData, "push_info_type", "info_arrived");
            Object pushMsgId = remoteMessage.get("sdk_msg_id");
            // A missing message id is reported as an empty string.
            FunJson.put(kgBiData, "push_msg_id", pushMsgId == null ? "" : pushMsgId);
            try {
                BiHelper.sendBi(kgBiData);
            } catch (Throwable e) {
                Log.w("[sdk-log]", "KGPushUtil.biReceivedRemoteMessage fail", e);
            }
        });
    }

    // 点击推送Notification的回调
    public static void biClickPushNotification(JSONObject pushMsgJson) {
        // Called from KGPush when a remote notification tap is detected; a null JSON sends
        // nothing.
        if (null == pushMsgJson) return;
        ThreadUtil.start(() -> {
            JSONObject kgBiData = new JSONObject();
            FunJson.put(kgBiData, "event", "sdk_push_info");
            FunJson.put(kgBiData, "bi_tag", "core");
            FunJson.put(kgBiData, "sdk_service", "push");
            FunJson.put(kgBiData, "push_info_type", "info_click");
            FunJson.put(kgBiData, "push_msg_id", pushMsgJson.optString("sdk_msg_id", ""));
            try {
                BiHelper.sendBi(kgBiData);
            } catch (Throwable e) {
                Log.w("[sdk-log]", "KGPushUtil.biClickPushNotification fail", e);
            }
        });
    }

}
