/*
 * Coordinates push notifications through one subclass instance, which Impl() creates by class name
 * and which fetches device tokens through the abstract getDevicePushToken. Tokens and notification
 * payloads go to a single registered PushNotificationHandler. Local notifications are scheduled as
 * AlarmManager broadcasts to LocalPushNotify, and each takes a request code from a counter kept in
 * the "kg_push" preferences so that cancelAllNotificationAndAlarm can find them again. On every
 * activity resume, shown notifications and alarms are cleared. If a handler is set, the resumed
 * activity's intent extras and action are then turned into JSON messages for it.
 */
package com.lorlabex.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kg.sdk.push.Version;
import com.milavia.sdk.base.utils.FunJson;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.Calendar;

import org.json.JSONObject;

public abstract class KGPush {

    public static final String _TAG = "[sdk-log-push]";

    /**
     * Singleton, volatile so that the double-checked read in Impl sees a fully built instance.
     */
    private static volatile KGPush              helper;
    private        PushNotificationHandler      mPushNotificationHandler;
    /**
     * In-memory copy of the next request code to hand out; the persisted "request_code" value
     * always wins, and this is only the default when none is stored (0 at first).
     */
    private        int                          mRequestCode;
    /**
     * Last token delivered to onToken; refreshPushToken forwards nothing until this is non-null.
     */
    private        String                       mPushToken;
    /**
     * Registered once in Impl; notifications and alarms are cleared on every resume, but intent
     * data is only consumed when a handler exists, so extras survive until one is set.
     */
    private final  KGActivityLifecycle.ILifecycleCallback mLifecycleCallback    = new KGActivityLifecycle.LifecycleCallback() {
        @Override
        public void onResumed(Activity activity) {
            cancelAllNotificationAndAlarm();

            if (null == mPushNotificationHandler) {
                KGLog.d(_TAG, "KGPush.onResumed: listener is null, skip...");
                return;
            }

            handlePushOnResumed(activity);
        }
    };
    public static  final String                       LOCAL_NOTIFICATION_ACTION  = "com.lorlabex.local.notification.action";
    public static  final String                       REMOTE_NOTIFICATION_ACTION = "com.lorlabex.remote.notification.action";

    protected KGPush () {
        Version.print();
    }

    /**
     * Double-checked locking: the lifecycle callback is registered before the instance is
     * published, so it is registered once per process.
     */
    public static KGPush Impl() {
        if (null != helper) {
            return helper;
        }

        synchronized (KGPush.class) {
            if (null != helper) {
                return helper;
            }

            KGPush push = (KGPush) KGTools.create("com.lorlabex.push.impl.KGPushImpl");

            KGActivityLifecycle.instance().registerLifecycle(push.mLifecycleCallback);

            return helper = push;
        }
    }

    /**
     * Each call replaces the handler and starts a fresh token request; with no activity yet, the
     * request is deferred by a task that polls every 500 ms.
     */
    public void setPushNotificationHandler(final PushNotificationHandler pushHandler) {
        KGLog.d_F(_TAG, ">>>>>> KGPush.setPushNotificationHandler <<<<<<");

        mPushNotificationHandler = pushHandler;

        if (null == KGTools.getActivity()) {
            new Handler(Looper.getMainLooper()).postDelayed(obtainDelayCallbackPushInfoTask(), 500);
        } else {
            getDevicePushToken(obtainPushTokenSuccessListener());
        }

    }

    /**
     * time is seconds from now on the wall clock, e.g. time=60 fires one minute later via
     * RTC_WAKEUP. Failures are logged, never thrown.
     */
    public void sendLocalNotification(String name, String title, String message, String data, String soundName, int time) {
        try {
            Context      context       = KGTools.getAppContext();
            Intent       actionIntent  = new Intent(context, LocalPushNotify.class);

            actionIntent.setAction(LOCAL_NOTIFICATION_ACTION);
            actionIntent.putExtra("name", name);
            actionIntent.putExtra("title", title);
            actionIntent.putExtra("message", message);
            actionIntent.putExtra("data", data);
            actionIntent.putExtra("soundName", soundName);

            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;

            // Each alarm takes a new request code, kept across restarts. With FLAG_UPDATE_CURRENT, a
            // reused code would overwrite an earlier alarm's extras instead of adding another alarm.
            SharedPreferences sp = context.getSharedPreferences("kg_push", Context.MODE_PRIVATE);
            // A stored value of 5 means this alarm uses code 5 and 6 is written back, even after a
            // process restart.
            mRequestCode = sp.getInt("request_code", mRequestCode);
            // Post-increment: the PendingIntent gets the old value and the counter moves on before
            // it is saved.
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, mRequestCode++, actionIntent, flag);
            sp.edit().putInt("request_code", mRequestCode).apply();

            AlarmManager alarmManager  = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar     calendar      = Calendar.getInstance();
            calendar.add(Calendar.SECOND, time);

            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), actionPendingIntent);

        } catch (Exception e) {
            KGLog.e(_TAG, "[KGPush|sendLocalNotification] send notification failed", e);
        }
    }

    /**
     * Clears every shown notification of the app, then cancels the scheduled local alarms using
     * the current activity as context.
     */
    public void cancelAllNotificationAndAlarm() {
        try {
            NotificationManager notificationManager = (NotificationManager) KGTools.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Throwable e) {
            Log.w(_TAG, "[KGPush|cancelAllNotificationAndAlarm] cancel notification failed", e);
        }

        Activity activity = KGTools.getActivity();

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent       intent       = new Intent(activity, LocalPushNotify.class);
        intent.setAction(LOCAL_NOTIFICATION_ACTION);

        // Walks every request code handed out so far, also before a restart, from the current
        // counter down to 0, since each alarm is only matched by its own code.
        mRequestCode = activity.getSharedPreferences("kg_push", Context.MODE_PRIVATE).getInt("request_code", mRequestCode);
        // With a stored counter of 3, codes 3, 2, 1 and 0 are tried; the intent matches the
        // scheduled one by component and action, since PendingIntent matching ignores extras.
        for (int i = mRequestCode; i >= 0; i--) {
            try {
                int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, i, intent,  flag);  // 如果requestCode不一致会取消不了
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                Log.w(_TAG, "[KGPush|cancelAllNotificationAndAlarm] cancel alarm failed", e);
            }
        }

    }

    /**
     * Forwards the new token only after an initial token has arrived and a handler is set;
     * mPushToken itself is left unchanged.
     */
    public void refreshPushToken(String newToken) {
        KGLog.i(_TAG, "[KGPush|refreshPushToken] token: ", newToken);
        if (null != mPushNotificationHandler && null != mPushToken) {
            mPushNotificationHandler.receivePushDeviceToken(newToken);
        }
    }

    public PushNotificationHandler getPushHandler() {
        return mPushNotificationHandler;
    }

    //------------------------------------------------------------------------------------------------------------------

    private Runnable obtainDelayCallbackPushInfoTask() {
        // Reposts itself every 500 ms on the main thread until an activity exists, then requests
        // the token.
        return new Runnable() {
            @Override
            public void run() {
                if (null == KGTools.getActivity()) {
                    new Handler(Looper.getMainLooper()).postDelayed(this, 500);
                } else {
                    KGPush.this.getDevicePushToken(obtainPushTokenSuccessListener());
                }
            }
        };
    }

    /**
     * The token is stored even with no handler; an empty token is not forwarded, but the current
     * activity's intent is still processed.
     */
    private OnPushTokenSuccessListener obtainPushTokenSuccessListener() {
        return new OnPushTokenSuccessListener() {
            @Override
            public void onToken(String token) {
                KGLog.d(_TAG, ">>>>>> KGPush.obtainPushTokenSuccessListener <<<<<<");

                mPushToken = token;

                if (null == mPushNotificationHandler) {
                    return;
                }

                if (!TextUtils.isEmpty(token)) {
                    mPushNotificationHandler.receivePushDeviceToken(token);
                }

                handleIntentDataAndCallback(KGTools.getActivity());
            }
        };
    }

    /**
     * Called from the resume callback only once a handler is known to be set.
     */
    private void handlePushOnResumed(Activity currentActivity) {
        KGLog.d(_TAG, ">>>>>> KGPush.handlePushOnResumed <<<<<<");

        handleIntentDataAndCallback(currentActivity);
    }

    /**
     * Builds a local message from the name/title/message/data extras and a remote one from
     * "gcm_message", marking clicks by the intent action. Consumed extras are removed and the
     * action reset only when a handler is set, so data waits for a later pass otherwise.
     */
    private void handleIntentDataAndCallback(Activity currentActivity) {

        JSONObject pushData = null;

        // local notification receiver
        final Bundle cacheBundle = currentActivity.getIntent().getExtras();
        // Any non-empty extras bundle yields a pushData object, even one holding none of these
        // four keys.
        if (null != cacheBundle && !cacheBundle.isEmpty()) {
            pushData = new JSONObject();

            final String extName        = cacheBundle.getString("name");
            final String extTitle       = cacheBundle.getString("title");
            final String extMessage     = cacheBundle.getString("message");
            final String extData        = cacheBundle.getString("data");

            FunJson.put(pushData, "name", extName);
            FunJson.put(pushData, "title", extTitle);
            FunJson.put(pushData, "message", extMessage);
            FunJson.put(pushData, "data", extData);

            KGLog.i(_TAG, "[KGPush|handleIntentData] intentData: ", extData);
        }

        final String action = currentActivity.getIntent().getAction();
        KGLog.i(_TAG, "KGPush.handleIntentData action: ", action);

        // Example: local action with no extras gives {"isClickNotification":true}, still sent to
        // the handler.
        if (LOCAL_NOTIFICATION_ACTION.equals(action)) {
            if (null == pushData) {
                pushData = new JSONObject();
            }
            FunJson.put(pushData, "isClickNotification", true);
        }

        String pushMsg = null;
        if (null != pushData) {
            pushMsg = pushData.toString();
        }

        // 收到本地推送消息
        if (null != mPushNotificationHandler) {

            //避免多次回调出现数据错乱
            currentActivity.getIntent().removeExtra("data");
            // Removed before the callback so a later resume of the same intent cannot deliver the
            // message twice.
            currentActivity.getIntent().removeExtra("name");
            currentActivity.getIntent().removeExtra("title");
            currentActivity.getIntent().removeExtra("message");

            if (!TextUtils.isEmpty(pushMsg)) {
                mPushNotificationHandler.receivePushNotificationMessage(pushMsg);
            }
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // remote notification receiver
        String fcmMessage = currentActivity.getIntent().getStringExtra("gcm_message");
        KGLog.i(_TAG, "KGPush.handleIntentData fcmMessage: ", fcmMessage);

        // 开启应用 - 记录点击推送事件 click "action"
        JSONObject fcmMessageJson;
        // Only a tap on a remote notification, which carries both the extra and the remote action,
        // is flagged as a click and reported to BI.
        if (!TextUtils.isEmpty(fcmMessage) && REMOTE_NOTIFICATION_ACTION.equals(action)) {
            fcmMessageJson = FunJson.toJObject(fcmMessage);
            FunJson.put(fcmMessageJson, "isClickNotification", true);
            fcmMessage = fcmMessageJson.toString();
            KGPushUtil.biClickPushNotification(fcmMessageJson);
        }

        // 收到远程推送消息
        if (null != mPushNotificationHandler) {
            //避免多次回调出现数据错乱
            currentActivity.getIntent().removeExtra("gcm_message");

            if (!TextUtils.isEmpty(fcmMessage)) {
                mPushNotificationHandler.receivePushNotificationMessage(fcmMessage);
            }
            // Reset to ACTION_MAIN so a later resume does not count the same intent as another
            // click.
            if (REMOTE_NOTIFICATION_ACTION.equals(action) || LOCAL_NOTIFICATION_ACTION.equals(action)) {
                // 重置 action 防止重复触发
                currentActivity.getIntent().setAction(Intent.ACTION_MAIN);
            }
        }
    }

    /**
     * Implementations deliver the token through the listener's onToken, which also triggers intent
     * handling.
     */
    protected abstract void getDevicePushToken(OnPushTokenSuccessListener onPushTokenSuccessListener);

    //------------------------------------------------------------------------------------------------------------------

    public interface OnPushTokenSuccessListener {
        void onToken(String token);
    }

    /**
     * Receives JSON message strings from local and remote sources and device token updates.
     */
    public interface PushNotificationHandler {
        void receivePushNotificationMessage(String message);

        void receivePushDeviceToken(String token);
    }
}
