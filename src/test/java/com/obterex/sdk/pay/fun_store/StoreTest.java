/*
 * Robolectric tests for the store bridge, UBridge, against a StubServer on this machine.
 * UBridge.init sends the project to /askInit, and the answer goes to the game through
 * UnityPlayer.UnitySendMessage, whose lines collect in UnityPlayer.sent; the BI reports the SDK
 * sends land in server.received. callSdk then opens a store URL in a Custom Tab or a plain browser
 * intent, and the return link is handled by IntentCallDataActivity, which forwards its query to
 * the game. One server serves the whole class while both lists are shared static state, so setUp
 * empties them, and unity(n) counts messages from the start of each test.
 */
package com.obterex.sdk.pay.fun_store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.milavia.sdk.base.http.FunHttp;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.pay.fun_store.activity.IntentCallDataActivity;
import com.obterex.sdk.pay.fun_store.bridge.UBridge;
import com.obterex.sdk.pay.fun_store.data.Config;
import com.obterex.sdk.pay.fun_store.data.PayInfo;
import com.obterex.sdk.pay.fun_store.utils.AskInitCallback;
import com.obterex.sdk.pay.fun_store.views.CustomTabsHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import host.Host;
import kotlin.Unit;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The package that installCustomTabsBrowser registers, and the one CustomTabsHelper is
     * expected to choose.
     */
    private static final String BROWSER = "com.example.browser";
    /**
     * UnityPlayer.UnitySendMessage joins its arguments as gameObject.method(message), and setUp
     * names the game object "X".
     */
    private static final String PREFIX = "X.FunStoreCallback(";
    private static StubServer server;
    private ActivityController<Activity> host;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The path is relative, so the tests must run from the folder that holds stubs.
        server = new StubServer(new File("stubs/store-settings.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Both lists outlive a test, so they are emptied before each one.
        UnityPlayer.sent.clear();
        server.received.clear();
        // The controller is kept so that a test can pause and resume the host.
        host = Host.launch(null);
        activity = host.get();
        UBridge.setGameObjectName("X");
        // No browser process runs here, so its Custom Tabs service never connects.
        shadowOf(activity.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    private static String config(String project, String baseUrl) {
        // project selects an entry in the settings file, and baseUrl chooses which server, running
        // or stopped, the SDK talks to.
        return "{\"base_url\":\"" + baseUrl + "\",\"project\":\"" + project + "\",\"source\":\"test\",\"open_id\":\"o1\",\"uid\":9,\"account_id\":\"a1\",\"lang\":\"en\"}";
    }

    /** What Unity received last, once it has received count messages. */
    private static JSONObject unity(int count) throws Exception {
        // Pumps the main looper until at least count lines exist, then reads line count, which may
        // not be the last if more have arrived. For example, "X.FunStoreCallback({...})" becomes
        // "{...}" once the prefix and the closing bracket are removed.
        Host.await(() -> UnityPlayer.sent.size() >= count);
        String line = UnityPlayer.sent.get(count - 1);
        assertTrue(line, line.startsWith(PREFIX));
        return new JSONObject(line.substring(PREFIX.length(), line.length() - 1));
    }

    private static Config askInit(String project) throws Exception {
        // The callback sets the value and await polls it; a callback that hands back a null config
        // leaves this empty until await times out after 10 s.
        AtomicReference<Config> config = new AtomicReference<>();
        JSONObject body = new JSONObject().put("project", project);
        // Server URL, project, "test", "o1", 9, "a1" and "en" match the fields config() writes for
        // UBridge.init.
        FunHttp.post(server.url() + "/askInit", body, new AskInitCallback(server.url(), project, "test", "o1", 9, "a1", "en", false, (ok, msg, cfg, data) -> {
            config.set(cfg);
            return Unit.INSTANCE;
        }, null));
        Host.await(() -> config.get() != null);
        return config.get();
    }

    private void installCustomTabsBrowser() {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName(BROWSER, BROWSER + ".Main");
        // Registers a browser activity with a VIEW filter for http and https and a service for the
        // Custom Tabs action, which is enough for CustomTabsHelper to pick the package.
        pm.addActivityIfNotPresent(main);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(main, view);
        ComponentName tabs = new ComponentName(BROWSER, BROWSER + ".Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }

    @Test
    public void initSendsTheStoreSettingsToUnity() throws Exception {
        UBridge.init(config("demo", server.url()));
        JSONObject answer = unity(1);
        assertTrue(answer.getBoolean("success"));
        assertTrue(answer.getBoolean("open"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("Demo Store", data.getString("store_name"));
        assertEquals("web_mod", data.getString("pay_open_mode"));
        assertEquals(Config.K_CUSTOM_TABS, data.getString("pay_open_method"));
        // The BI report arrives after the Unity answer, so the test waits for it separately.
        Host.await(() -> server.received.size() == 1);
        assertEquals("funstore_init", server.received.get(0).getString("event"));
        assertEquals("success", server.received.get(0).getString("status"));

        // StubServer answers an unknown project with code 1001, and its message reaches the game
        // unchanged.
        UBridge.init(config("unknown", server.url()));
        answer = unity(2);
        assertFalse(answer.getBoolean("success"));
        assertEquals("unknown project", answer.getString("message"));

        // A known project can load successfully and still report the store as closed.
        UBridge.init(config("demo_closed", server.url()));
        answer = unity(3);
        assertTrue(answer.getBoolean("success"));
        assertFalse(answer.getBoolean("open"));

        // A server that is started and then stopped gives an address where nothing answers. The
        // failure message then starts with "-1 | ", and open is false.
        StubServer gone = new StubServer(new File("stubs/store-settings.json"));
        gone.stop();
        UBridge.init(config("demo", gone.url()));
        answer = unity(4);
        assertFalse(answer.getBoolean("success"));
        assertTrue(answer.getString("message"), answer.getString("message").startsWith("-1 | "));
        assertFalse(answer.getBoolean("open"));
    }

    @Test
    public void dontTipsCacheKeepsThePayTypeForItsInterval() throws Exception {
        Config config = askInit("demo");
        // 3,600,000 ms is one hour, from the demo settings.
        assertEquals(3600_000L, config.getDontTipsInterval());
        assertEquals(-1, config.defPayType());
        config.saveDontTipsCache(2);
        assertEquals(2, config.defPayType());
        saveCache(3600_000L, System.currentTimeMillis() - 3590_000L);
        assertEquals(2, config.defPayType());
        saveCache(3600_000L, System.currentTimeMillis() - 3610_000L);
        assertEquals(-1, config.defPayType());
        // Read with the same expired cache in place, demo_closed gives 1 where demo gave -1.
        assertEquals(1, askInit("demo_closed").defPayType());

        // A cache stamped now with a one-second interval: after a fresh init of demo, defPayType
        // is -1 and the earlier config finds no cache at all, so the two share the stored value.
        saveCache(1000L, System.currentTimeMillis());
        assertEquals(-1, askInit("demo").defPayType());
        assertNull(config.dontTipsCache());
    }

    private void saveCache(long interval, long lastTime) {
        // Writes the stored JSON straight to the preference key, with pay type fixed at 2 and the
        // interval and last time given by the caller.
        FunSPref.putStr(activity, "funstore_dont_tips", "{\"interval\":" + interval + ",\"last_time\":" + lastTime + ",\"pay_type\":2}");
    }

    @Test
    public void callSdkOpensTheStorePageAndTheReturnLinkReachesUnity() throws Exception {
        installCustomTabsBrowser();
        UBridge.init(config("demo", server.url()));
        unity(1);
        UBridge.callSdk("{\"url\":\"https://store.example.com/pay?item=1\"}");
        shadowOf(getMainLooper()).idle();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        // The URL already has a query, so android_package_id is added with "&";
        // badToolbarColourStillOpensTheTab shows "?" for a URL without one.
        assertEquals("https://store.example.com/pay?item=1&android_package_id=funstore://com.obterex.sdk", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("funstore://com.obterex.sdk?status=paid&data=o42"));
        // The return link must resolve to IntentCallDataActivity through the app's manifest.
        assertEquals(IntentCallDataActivity.class.getName(), activity.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        ActivityController<IntentCallDataActivity> returned = Robolectric.buildActivity(IntentCallDataActivity.class, back).setup();
        // Starting that activity with the link sends its status and data values to the game as the
        // second message, and the activity finishes itself.
        JSONObject result = unity(2);
        assertEquals("paid", result.getString("status"));
        assertEquals("o42", result.getString("data"));
        assertTrue(returned.get().isFinishing());
        returned.destroy();
        // The host goes through pause and resume as it would on coming back from the browser.
        host.pause().resume();

        UBridge.init(config("demo_browser", server.url()));
        unity(3);
        UBridge.callSdk("{\"url\":\"https://store.example.com/web\"}");
        shadowOf(getMainLooper()).idle();
        // The demo_browser settings give a plain VIEW intent whose URL keeps no added parameter,
        // followed by a success message to the game.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://store.example.com/web", browser.getDataString());
        assertTrue(unity(4).getBoolean("success"));
    }

    @Test
    public void callSdkErrorsReachUnityAndOpenNothing() throws Exception {
        UBridge.init(config("demo_browser", server.url()));
        unity(1);
        UBridge.callSdk("not json");
        // A message that isn't JSON gives "no url" and opens nothing.
        assertEquals("no url", unity(2).getString("message"));
        UBridge.init(config("demo_closed", server.url()));
        unity(3);
        UBridge.callSdk("{\"url\":\"https://store.example.com/web\"}");
        assertEquals("store is not open", unity(4).getString("message"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        UBridge.init(config("demo_browser", server.url()));
        unity(5);
        // With every activity destroyed, callSdk has nothing to open from. It sends no fifth-plus
        // message and only logs the failure, which shows in ShadowLog because logging is turned on
        // before the call.
        Host.closeAll();
        FunLog.setLogEnable(true);
        UBridge.callSdk("{\"url\":\"https://store.example.com/web\"}");
        shadowOf(getMainLooper()).idle();
        assertEquals(5, UnityPlayer.sent.size());
        assertTrue(ShadowLog.getLogsForTag(FunLog.TAG).stream().anyMatch(l -> l.msg.startsWith("[funStore] >> Eagle::callSdkFailed")));
    }

    @Test
    public void customTabsBrowserIsPickedOnlyWhenInstalled() {
        // Before a browser is installed, no package is found and support is false.
        assertNull(CustomTabsHelper.INSTANCE.getSupportPackageName(activity));
        assertFalse(CustomTabsHelper.INSTANCE.isSupport(activity, true));
        installCustomTabsBrowser();
        assertEquals(BROWSER, CustomTabsHelper.INSTANCE.getPackageNameToUse(activity));
        assertTrue(CustomTabsHelper.INSTANCE.isSupport(activity, true));
    }

    @Test
    public void badToolbarColourStillOpensTheTab() {
        // "red1" is not a colour: the tab is still started, but without the toolbar colour extra.
        CustomTabsHelper.INSTANCE.show(activity, new PayInfo("https://s.example/p"), "red1", (a, b) -> Unit.INSTANCE);
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://s.example/p?android_package_id=funstore://com.obterex.sdk", plain.getDataString());
        assertFalse(plain.hasExtra("android.support.customtabs.extra.TOOLBAR_COLOR"));
        CustomTabsHelper.INSTANCE.show(activity, new PayInfo("https://s.example/p"), "#FF3366", (a, b) -> Unit.INSTANCE);
        // "#FF3366" parses to the ARGB int 0xFFFF3366.
        assertEquals(0xFFFF3366, shadowOf(activity).getNextStartedActivity().getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
    }
}
