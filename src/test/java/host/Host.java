/*
 * The launch side of the host app for tests. launch registers a plain Activity as the launcher,
 * creates it, runs FunSdk and KGTools init after create and before start, and returns the
 * controller once it is visible. Every controller goes into OPEN until closeAll destroys it. views
 * and await give tests view lookup and main-looper polling.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;
import com.milavia.sdk.base.FunSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host app's part: its launch activity, which calls the SDKs' init in onCreate.
 */
public final class Host {

    /**
     * Static, so it collects controllers from every launch call until a test's tearDown empties
     * it.
     */
    private static final List<ActivityController<Activity>> OPEN = new ArrayList<>();

    public static ActivityController<Activity> launch(Intent intent) {
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), Activity.class);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // intent may be null, which the no-argument launch passes.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class, intent).create();
        // Init runs after create and before start, so both SDKs already hold the activity when it
        // starts.
        FunSdk.init(controller.get());
        KGTools.init(controller.get());
        OPEN.add(controller);
        return controller.start().resume().visible();
    }

    public static Activity launch() {
        return launch(null).get();
    }

    /**
     * Destroys what launch started, so the next test starts with no activity.
     */
    public static void closeAll() {
        for (ActivityController<Activity> controller : OPEN) {
            controller.destroy();
        }
        OPEN.clear();
    }

    /**
     * The views of that type in root's tree, in order.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first: root first, then each child's subtree in child order, so the first match is
        // the earliest in the layout.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Runs the main looper until check holds; fails after 10 s.
     */
    public static void await(BooleanSupplier check) throws InterruptedException {
        // The deadline uses the wall clock, not the looper's clock. A check that already holds
        // returns at once without idling.
        final long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets other threads, such as HTTP replies, get work done between
            // polls.
            Thread.sleep(10);
        }
    }
}
