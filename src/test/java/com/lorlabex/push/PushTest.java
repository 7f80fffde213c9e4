/*
 * Robolectric tests for the push module, run against a stub server that records each BI post the
 * module sends. A shared handler collects delivered messages and tokens, and Host launches and
 * closes activities. The main looper is idled by hand, so posted work and fired alarms run only
 * when a test asks. The cases cover token forwarding, local notifications through alarms, clearing
 * on resume, remote pushes in background and foreground, BI payloads, and the intent extras read
 * when an activity starts.
 */
package com.lorlabex.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.push.impl.KGMessagingService;
import com.lorlabex.push.impl.KGPushImpl;
import com.lorlabex.tools.bi_helper.BiHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by every test in the class; started once before the first test and stopped after the
     * last.
     */
    private static StubServer server;

    /**
     * Copy-on-write lists let entries be added from other threads while the test reads them.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final KGPush.PushNotificationHandler handler = new KGPush.PushNotificationHandler() {
        public void receivePushNotificationMessage(String message) {
            messages.add(message);
        }

        public void receivePushDeviceToken(String token) {
            tokens.add(token);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(new File("stubs/store-settings.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Points BI posts at the stub and empties its record, so each test counts only its own
        // posts.
        BiHelper.setUrl(server.url() + "/bi");
        server.received.clear();
    }

    @After
    public void tearDown() {
        // Closing every launched activity stops one test's foreground or background state from
        // reaching the next.
        Host.closeAll();
    }

    private KGPush pushWithHandler() {
        KGPush.Impl().setPushNotificationHandler(handler);
        // Idling runs whatever attaching the handler posted. The clear that follows drops any
        // message it delivered, so tests count from zero.
        shadowOf(getMainLooper()).idle();
        messages.clear();
        return KGPush.Impl();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    @Test
    public void tokenWaitsForAnActivityThenRefreshes() throws Exception {
        KGPush.Impl().setPushNotificationHandler(handler);
        // Two seconds pass with no activity open, and no token may be forwarded yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(tokens.isEmpty());
        Host.launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        final String token = FirebaseMessaging.getInstance().getToken().getResult();
        // After launch, exactly one token has reached the handler: the one Firebase reports.
        assertEquals(List.of(token), tokens);

        // A refresh after the first token is passed straight on, after the original.
        Robolectric.setupService(KGMessagingService.class).onNewToken("new-token");
        assertEquals(List.of(token, "new-token"), tokens);
    }

    @Test
    public void refreshBeforeTheFirstTokenIsNotForwarded() {
        // A fresh instance that has never received a token drops the early refresh.
        KGPush push = new KGPushImpl();
        push.setPushNotificationHandler(handler);
        push.refreshPushToken("early");
        assertTrue(tokens.isEmpty());
    }

    @Test
    public void localNotificationTapDeliversItsMessageOnce() throws Exception {
        Host.launch();
        KGPush push = pushWithHandler();
        push.sendLocalNotification("n", "Title", "Msg", "{\"k\":1}", null, 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm scheduled with 60 must lie more than 55000 ms ahead, leaving slack for time
        // the test itself takes.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 55000);
        // Firing the alarm by hand skips the wait, and idling runs what it posts, which shows the
        // notification.
        alarms().fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();

        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Title", shadowOf(notification).getContentTitle());
        assertEquals("Msg", shadowOf(notification).getContentText());
        // Launching with the notification's saved intent plays the tap. That delivers the
        // notification's fields as one JSON string with isClickNotification true; data stays a
        // string, hence the escaped quotes.
        ActivityController<Activity> opened = Host.launch(shadowOf(notification.contentIntent).getSavedIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertEquals("{\"name\":\"n\",\"title\":\"Title\",\"message\":\"Msg\",\"data\":\"{\\\"k\\\":1}\",\"isClickNotification\":true}", messages.get(0));

        // A later pause and resume must not deliver the same tap a second time.
        opened.pause().resume();
        assertEquals(1, messages.size());
    }

    @Test
    public void resumeClearsNotificationsAndAlarms() {
        ActivityController<Activity> host = Host.launch(null);
        KGPush push = pushWithHandler();
        push.sendLocalNotification("a", "A", "first", null, null, 60);
        new KGPushImpl().sendLocalNotification("b", "B", "second", null, null, 120); // after a restart
        KGPushUtil.showNotification(host.get(), "T", "shown", android.R.drawable.ic_dialog_info, null, new Intent());
        // Both alarms count even though different instances scheduled them, and the notification
        // shown directly counts as one.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(1, notifications().size());

        // One resume cancels all of them, whichever instance scheduled them.
        host.pause().resume();
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void remotePushInBackgroundIsShownAndItsTapComesBack() throws Exception {
        ActivityController<Activity> host = Host.launch(null);
        pushWithHandler();
        // Stopping the host puts the app in the background, the case where a remote push is shown
        // as a notification.
        host.pause().stop();
        Robolectric.setupService(KGMessagingService.class).onMessageReceived(remote("T", "M", "42"));
        JSONObject arrived = new JSONObject(messages.get(0));
        // The delivered message holds exactly the three fields the push carried, with no click
        // flag.
        assertEquals(3, arrived.length());
        assertEquals("T", arrived.getString("title"));
        assertEquals("42", arrived.getString("sdk_msg_id"));

        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("T", shadowOf(notification).getContentTitle());
        assertEquals("M", shadowOf(notification).getContentText());
        // The tap comes back as a message with isClickNotification and the same sdk_msg_id.
        Host.launch(shadowOf(notification.contentIntent).getSavedIntent());
        shadowOf(getMainLooper()).idle();
        JSONObject clicked = new JSONObject(messages.get(messages.size() - 1));
        assertTrue(clicked.getBoolean("isClickNotification"));
        assertEquals("42", clicked.getString("sdk_msg_id"));

        // Arrival and click are each posted to BI off the test thread, in no fixed order. The test
        // waits for two posts and compares their types as a set.
        Host.await(() -> server.received.size() == 2);
        List<String> types = List.of(server.received.get(0).getString("push_info_type"), server.received.get(1).getString("push_info_type"));
        assertTrue(types.containsAll(List.of("info_arrived", "info_click")));
    }

    private static RemoteMessage remote(String title, String message, String id) {
        Bundle bundle = new Bundle();
        // A null argument leaves its key out of the bundle rather than storing a null value.
        if (title != null) bundle.putString("title", title);
        if (message != null) bundle.putString("message", message);
        if (id != null) bundle.putString("sdk_msg_id", id);
        return new RemoteMessage(bundle);
    }

    @Test
    public void remotePushShowsNoNotificationInForegroundOrWithoutMessage() {
        ActivityController<Activity> host = Host.launch(null);
        pushWithHandler();
        // In the foreground no notification is shown, and null data shows none either.
        KGPushUtil.handleRemotePush(host.get(), remote("T", "M", null).getData());
        KGPushUtil.handleRemotePush(host.get(), null);
        assertEquals(0, notifications().size());
        host.pause().stop();
        // In the background, a push with a title but no message still shows no notification.
        KGPushUtil.handleRemotePush(host.get(), remote("T", null, null).getData());
        assertEquals(0, notifications().size());
        // Every call still reaches the handler. Null data arrives as an empty object and the
        // title-only push as just its title; index 0 is the foreground push.
        assertEquals("{}", messages.get(1));
        assertEquals("{\"title\":\"T\"}", messages.get(2));
    }

    @Test
    public void biPayloads() throws Exception {
        // Two arrival reports and one click are sent, yet only two posts reach the stub. The 200
        // ms sleep gives any third post time to arrive and break the count.
        KGPushUtil.biReceivedRemoteMessage(Map.of());
        KGPushUtil.biReceivedRemoteMessage(Map.of("title", "T"));
        KGPushUtil.biClickPushNotification(new JSONObject("{\"sdk_msg_id\":\"7\"}"));
        Host.await(() -> server.received.size() == 2);
        Thread.sleep(200);
        assertEquals(2, server.received.size());
        // Posts come in either order, so the arrival is picked by its push_info_type and the click
        // is the other one.
        JSONObject arrived = server.received.get(0).getString("push_info_type").equals("info_arrived") ? server.received.get(0) : server.received.get(1);
        JSONObject click = arrived == server.received.get(0) ? server.received.get(1) : server.received.get(0);
        // An arrival with no sdk_msg_id is posted with push_msg_id as an empty string, beside the
        // fixed event, bi_tag and sdk_service fields.
        assertEquals("{\"event\":\"sdk_push_info\",\"bi_tag\":\"core\",\"sdk_service\":\"push\",\"push_info_type\":\"info_arrived\",\"push_msg_id\":\"\"}", arrived.toString());
        // The click's sdk_msg_id is sent under the name push_msg_id.
        assertEquals("7", click.getString("push_msg_id"));
    }

    @Test
    public void resumeExtrasRules() {
        pushWithHandler();
        Intent unrelated = new Intent().putExtra("other", "x");
        // An intent carrying only unrelated extras still delivers an empty object.
        Host.launch(unrelated);
        Intent tapped = new Intent(KGPush.LOCAL_NOTIFICATION_ACTION);
        // The local-notification action delivers just the click flag, and afterwards the
        // activity's intent action has been replaced with ACTION_MAIN.
        Activity tappedActivity = Host.launch(tapped).get();
        assertEquals(List.of("{}", "{\"isClickNotification\":true}"), messages);
        assertEquals(Intent.ACTION_MAIN, tappedActivity.getIntent().getAction());
    }
}
