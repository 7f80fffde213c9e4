/*
 * Drives the SDKs end to end under Robolectric against a stub server: base preferences and
 * resources, a local push notification that is fired and then tapped, the password login view
 * filled in and submitted, and the store bridge set up and asked to open a page. After each step
 * the main looper is idled so that work the SDKs post to the main thread runs before the next
 * check. Host.await is used where the result is produced off the main thread.
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlabex.push.KGPush;
import com.lorlabex.tools.bi_helper.BiHelper;
import com.milavia.sdk.base.utils.ExtUtils;
import com.obterex.sdk.account.view.login.PwdLoginView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.pay.fun_store.bridge.UBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * The README's example: a host app and its Unity game using the SDK under Robolectric.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Host.launch();
        // The stub server answers the SDK's requests from the given settings file and records what
        // it receives; it is stopped at the end.
        StubServer server = new StubServer(new File("stubs/store-settings.json"));

        ExtUtils.spSave("greeting", "hello", "fun_sdk__base_pref");
        System.out.println("base: saved greeting = " + ExtUtils.spGetStr("greeting", null, "fun_sdk__base_pref"));
        System.out.println("base: string fp_account_ui__login = " + ExtUtils.resString("fp_account_ui__login"));
        System.out.println("base: app language = " + ExtUtils.appLang());

        // Points BI events at the stub server, so anything the SDKs report is recorded there.
        BiHelper.setUrl(server.url() + "/bi");
        KGPush.Impl().setPushNotificationHandler(new KGPush.PushNotificationHandler() {
            public void receivePushNotificationMessage(String message) {
                System.out.println("push: message " + message);
            }

            public void receivePushDeviceToken(String token) {
                System.out.println("push: token " + token);
            }
        });
        // Runs what registering the handler posted to the main thread before a notification is
        // scheduled.
        shadowOf(getMainLooper()).idle();
        // Schedules the notification through AlarmManager; nothing is shown yet.
        KGPush.Impl().sendLocalNotification("daily", "Daily reward", "Your reward is ready", "{\"day\":1}", null, 5);
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // Fires the scheduled alarm at once instead of waiting, so LocalPushNotify receives its
        // broadcast now.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        // The notification shown by the receiver is the first and only one posted here.
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("push: shown \"" + shadowOf(shown).getContentTitle() + "\", tapping it");
        // Starts the activity with the notification's saved intent, which acts as the user's tap.
        Host.launch(shadowOf(shown.contentIntent).getSavedIntent());
        shadowOf(getMainLooper()).idle();

        PwdLoginView login = new PwdLoginView(activity, List.of(101, 13));
        login.setOnPwdLoginListener(new PwdLoginView.OnPwdLoginListener() {
            public void onNext(String userId, String pwd) {
                System.out.println("login: onNext(" + userId + ", " + pwd + ")");
            }

            public void toLogin(int type) {
                System.out.println("login: toLogin(" + type + ")");
            }

            public void onToolbarClosed() {
                System.out.println("login: onToolbarClosed()");
            }
        });
        activity.setContentView(login);
        // Lets one second of delayed main-thread posts run, so the view is laid out and its setup
        // finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.views(login, EditText.class).get(0).setText("player1");
        Host.views(login, EditText.class).get(1).setText("secret");
        // Finds the agreement text, then clicks the first child of its parent, the view beside the
        // text, before the first ButtonView submits the form.
        TextView note = Host.views(login, TextView.class).stream().filter(t -> t.getText().toString().startsWith("I have read")).findFirst().get();
        ((ViewGroup) note.getParent()).getChildAt(0).performClick();
        Host.views(login, ButtonView.class).get(0).performClick();

        UBridge.setGameObjectName("StoreGO");
        UBridge.init("{\"base_url\":\"" + server.url() + "\",\"project\":\"demo_browser\",\"source\":\"example\",\"open_id\":\"o1\",\"uid\":1,\"lang\":\"en\"}");
        // Each UBridge call is followed by a wait for one more message to reach UnityPlayer: one
        // after init, two after callSdk.
        Host.await(() -> UnityPlayer.sent.size() == 1);
        UBridge.callSdk("{\"url\":\"https://store.example.com/item/1\"}");
        Host.await(() -> UnityPlayer.sent.size() == 2);
        System.out.println("store: browser opened " + shadowOf(activity).getNextStartedActivity().getDataString());

        // Waits until the stub server has received at least one request before printing the first.
        Host.await(() -> !server.received.isEmpty());
        System.out.println("store: the stub server received " + server.received.get(0));
        server.stop();
    }
}
