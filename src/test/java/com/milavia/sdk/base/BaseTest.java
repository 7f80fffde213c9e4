/*
 * Robolectric tests for the base utilities: preferences, resources by name, main and worker
 * threads, opening the browser, fun views shown over the activity, JSON and map helpers, logging,
 * rate limits, size scaling, HTTP errors and version logging. Each test starts with logging on and
 * one host activity launched, and every launched activity is closed afterwards.
 */
package com.milavia.sdk.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunHttp;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.ExtUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.LimitTimeUtil;
import com.milavia.sdk.base.widget.interfaces.IFunView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import host.Host;
import kotlin.Unit;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    /**
     * A preference file name. The second name, other_pref, shows that separate files keep separate
     * keys.
     */
    private static final String PREF = "fun_sdk__base_pref";
    private Activity activity;

    @Before
    public void setUp() {
        // Turned on before every test, because funLogFormatsAndChunks turns logging off and later
        // log checks need it on.
        FunLog.setLogEnable(true);
        activity = Host.launch();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    @Test
    public void preferencesSaveReadRemoveContains() {
        ExtUtils.spSave("k", "v", PREF);
        ExtUtils.spSave("n", 7L, "other_pref");
        assertEquals("v", ExtUtils.spGetStr("k", null, PREF));
        assertTrue(ExtUtils.spContains("k", PREF));
        assertEquals(7L, ExtUtils.spGetLong("n", 0, "other_pref"));
        // n was saved only in other_pref, so the base file does not contain it.
        assertFalse(ExtUtils.spContains("n", PREF));
        ExtUtils.spRemove("k", PREF);
        assertFalse(ExtUtils.spContains("k", PREF));
        // After removal the given default comes back.
        assertEquals("def", ExtUtils.spGetStr("k", "def", PREF));
    }

    @Test
    public void resourcesByName() {
        assertEquals("or", ExtUtils.resString("fp_account_ui__or"));
        // Missing names give an empty string and id 0 rather than throwing.
        assertEquals("", ExtUtils.resString("no_such_string"));
        assertEquals(0, ExtUtils.resDrawableId("no_such_drawable"));
        assertFalse(ExtUtils.isGlobalApp());
        // en-US matches Robolectric's default locale.
        assertEquals("en-US", ExtUtils.appLang());
        // View ids below 0x01000000 lie outside the range aapt gives app resources, so generated
        // ids cannot collide with R ids.
        assertTrue(com.milavia.sdk.base.utils.FunResUtil.generateViewId() < 0x01000000);
    }

    @Test
    public void mainAndWorkerThreads() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        // The delayed task is queued first but must run second. The first idle runs only tasks
        // already due, and only the extra second of looper time releases the delayed one.
        ExtUtils.mainThread(1000, () -> ran.add("delayed"));
        ExtUtils.mainThread(0, () -> ran.add("main"));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("main"), ran);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("main", "delayed"), ran);
        // The task records which thread ran it, and that thread must not be the main looper.
        ExtUtils.workThread(() -> ran.add(Looper.myLooper() == getMainLooper() ? "on main" : "worker"));
        // Host.await polls, because the worker finishes on its own schedule.
        Host.await(() -> ran.size() == 3);
        assertEquals("worker", ran.get(2));
    }

    @Test
    public void openBrowserReportsSuccessAndFailure() {
        List<String> results = new ArrayList<>();
        ExtUtils.openBrowser(activity, "https://example.com/a", (ok, msg) -> {
            results.add(ok + ":" + msg);
            return Unit.INSTANCE;
        });
        // The first call starts a view intent carrying the url and reports true with the message
        // ok.
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here on Robolectric throws when no activity resolves a started intent, so the
        // second call reports false with some message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ExtUtils.openBrowser(activity, "https://example.com/b", (ok, msg) -> {
            results.add(ok + ":" + msg);
            return Unit.INSTANCE;
        });
        assertEquals("true:ok", results.get(0));
        assertTrue(results.get(1).startsWith("false:"));
    }

    @Test
    public void funViewShowTwiceUnderOneIdGivesOneView() {
        IFunView first = funView("g", "1");
        assertSame(first, ExtUtils.showFunView(first));
        // Showing another view under the same group and id returns the one already shown and adds
        // nothing.
        assertSame(first, ExtUtils.showFunView(funView("g", "1")));
        assertSame(first, ExtUtils.findFunView("g", "1"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // Lookup follows the view hierarchy: once the view is removed from the content view, it is
        // no longer found.
        content.removeView(first.getView());
        assertNull(ExtUtils.findFunView("g", "1"));
    }

    /**
     * An IFunView with fixed group and id around one plain View.
     */
    private IFunView funView(String group, String id) {
        View view = new View(activity);
        return new IFunView() {
            public String getGroupId() {
                return group;
            }

            public String getFunId() {
                return id;
            }

            public View getView() {
                return view;
            }
        };
    }

    @Test
    public void funJsonParsesAndFallsBack() throws Exception {
        assertEquals(1, FunJson.toJObject("{\"a\":1}").optInt("a"));
        // Bad, truncated or null text gives an empty object, array or list instead of an
        // exception.
        assertEquals(0, FunJson.toJObject("not json").length());
        assertEquals(0, FunJson.toJObject(null).length());
        assertEquals(2, FunJson.toJArray("[1,2]").length());
        assertEquals(0, FunJson.toJArray("[1,").length());
        assertEquals(List.of(1, 2), FunJson.toArrayList("[1,2]"));
        assertTrue(FunJson.toArrayList("oops").isEmpty());
        JSONObject obj = new JSONObject("{\"a\":1,\"b\":1}");
        // The getters fall back on a null object, a missing key and an empty key. A value of the
        // wrong type gives an empty object, and an index past the end gives null.
        assertEquals("", FunJson.optString(null, "a"));
        assertEquals("d", FunJson.optString(obj, "missing", "d"));
        assertEquals(5, FunJson.optInt(obj, "", 5));
        assertEquals(0, FunJson.optJObject(obj, "a").length());
        assertNull(FunJson.opt(new JSONArray(), 3));
        // Merging makes a new object in which the second argument's values win. b is 2 in the
        // result while obj keeps 1.
        JSONObject merged = FunJson.mergeNewJObject(obj, new JSONObject("{\"b\":2}"));
        assertEquals("{\"a\":1,\"b\":2}", merged.toString());
        assertEquals(1, obj.getInt("b"));
    }

    @Test
    public void mapAndJsonOptHelpers() throws Exception {
        Map<String, Object> map = Map.of("s", 5, "i", "42", "bad", 3.0, "l", 7);
        // optString turns the number 5 into "5" and optInt parses the string "42". The double 3.0
        // is not turned into an int and gives the default -1.
        assertEquals("5", ExtUtils.optString(map, "s", null));
        assertEquals("d", ExtUtils.optString(null, "s", "d"));
        assertEquals(Integer.valueOf(42), ExtUtils.optInt(map, "i", null));
        assertEquals(Integer.valueOf(-1), ExtUtils.optInt(map, "bad", -1));
        assertEquals(Long.valueOf(7), ExtUtils.optLong(map, "l", null));
        // With false, a nested object stays a JSONObject and a JSON null stays JSONObject.NULL. A
        // null input gives null with true and an empty map with false.
        Map<String, Object> fromJson = ExtUtils.toMap(new JSONObject("{\"o\":{},\"n\":null}"), false);
        assertTrue(fromJson.get("o") instanceof JSONObject);
        assertSame(JSONObject.NULL, fromJson.get("n"));
        assertNull(ExtUtils.toMap(null, true));
        assertTrue(ExtUtils.toMap(null, false).isEmpty());
    }

    @Test
    public void funLogFormatsAndChunks() {
        ShadowLog.clear();
        // The two placeholders take "x" and 2. The unused third argument is appended after a
        // dashed line as " $<extra>".
        FunLog.d("a {0} b {1}", "x", 2, "extra");
        char[] big = new char[9000];
        Arrays.fill(big, 'z');
        // 9000 characters are logged in pieces of at most 4000: 4000, 4000 and 1000.
        FunLog.i(new String(big));
        FunLog.setLogEnable(false);
        // With logging off nothing is written, so 1 line plus 3 pieces makes the count of 4.
        FunLog.d("hidden");
        List<String> logs = ShadowLog.getLogsForTag(FunLog.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(4, logs.size());
        assertEquals("a x b 2\n--------------------------------------------------\n $<extra>", logs.get(0));
        assertEquals(List.of(4000, 4000, 1000), logs.subList(1, 4).stream().map(String::length).collect(Collectors.toList()));
    }

    @Test
    public void limitTimeAllowsTimesPerWindow() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        LimitTimeUtil.LimitTime limit = LimitTimeUtil.getLimitTime("base-test", 1000, 2);
        // The same key returns the first instance, and the new window and count of 1 are ignored.
        assertSame(limit, LimitTimeUtil.getLimitTime("base-test", 1, 1));
        assertTrue(limit.isLegal());
        assertTrue(limit.isLegal());
        // Two calls fit in the 1000 ms window; a third is refused until 1001 ms have passed.
        assertFalse(limit.isLegal());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertTrue(limit.isLegal());
    }

    @Test
    public void sizeAdapterFitsTheDesignInEitherOrientation() {
        // With a design of 1332 by 750, 1332 units scale to 470 pixels on this screen, about 0.353
        // per unit, and stay the same after switching to landscape.
        assertEquals(470, FunSizeAdapter.obtain(1332, 750).realSize(1332));
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(470, FunSizeAdapter.obtain(1332, 750).realSize(1332));
        // realSizeF keeps the fraction: 3 units give 470 / 1332 × 3, about 1.059.
        assertEquals(470f / 1332 * 3, FunSizeAdapter.obtain(1332, 750).realSizeF(3), 0.0001f);
    }

    @Test
    public void httpRequestFailsWithTheAnswersCode() throws Exception {
        StubServer server = new StubServer(new File("stubs/store-settings.json"));
        try {
            // A path the stub does not serve fails with the HTTP code and an info string made of
            // the code, " | " and the reason.
            FunHttpException ex = assertThrows(FunHttpException.class, () -> FunHttp.execute(server.url() + "/nothing", new JSONObject()));
            assertEquals(404, ex.httpCode());
            assertEquals("404 | not found", ex.httpInfo());
        } finally {
            // This test's own stub is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void versionPrintLogsEachModule() {
        ShadowLog.clear();
        kg.sdk.community.Version.print();
        kg.sdk.help_center.Version.print();
        kg.sdk.obterex_account.Version.print();
        kg.sdk.obterex_account.res_std.Version.print();
        kg.sdk.obterex_user_center.Version.print();
        kg.sdk.payment.google.Version.print();
        com.kg.sdk.push.Version.print();
        // Each print writes one line under sdk-log-version in call order, so line i + 1 belongs to
        // names[i].
        List<String> logs = ShadowLog.getLogsForTag("sdk-log-version").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals("module: sdk-community; sdkVersion: 24.8.0; gcid: 5c70b8a93e119ff2dc4f28c5f377c2420c387e9a", logs.get(0));
        // The first module's line is checked in full; the rest only by their module-name prefix.
        String[] names = {"sdk-help-center", "obterex-account", "obterex-account-res-std", "user-center-wrapper", "sdk-payment-google", "sdk-push"};
        for (int i = 0; i < names.length; i++) {
            assertTrue(logs.get(i + 1), logs.get(i + 1).startsWith("module: " + names[i] + "; sdkVersion: "));
        }
    }
}
