/*
 * Gives each Robolectric test a fresh app state. Before every test, it starts the local SfaServer,
 * drops the Globals and PreferenceUtil singletons and replaces RetrofitSingleton through
 * reflection, so that no state from an earlier test remains. It sets platformType to "mobile",
 * because screens launched directly read it without IntroActivity, and it empties FileProvider's
 * cache. The helpers poll: await runs the main looper every 10 ms until its condition holds, or
 * fails after 10 seconds. awaitStarted gathers started intents into a shared list and claims each
 * one once.
 */
package com.valvalio.sfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.PreferenceUtil;
import com.valvalio.sfa.utils.RetrofitSingleton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import sfaserver.SfaServer;

/** Resets the app's statics, starts the server stand-in and waits for the app's callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Holds the intents already taken from the application shadow but not yet matched. It is
     * cleared in each setup so that an unclaimed start from one test cannot satisfy the next.
     */
    private static final List<Intent> started = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        SfaServer.start(SfaServer.DEFAULT_PORT);
        started.clear();
        setStatic(Globals.class, "sInstance", null);
        setStatic(PreferenceUtil.class, "mInstance", null);
        Constructor<RetrofitSingleton> constructor = RetrofitSingleton.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // The instance is built through its private constructor and stored in place of the old
        // one.
        setStatic(RetrofitSingleton.class, "rs", constructor.newInstance());
        // Set after the reset, because the reset discards the earlier Globals.
        Globals.getInstance().platformType = "mobile";
        // FileProvider keeps the roots it read first, and each test has its own storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected static PreferenceUtil preference() {
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Idling runs posted main-thread work such as Retrofit callbacks, and the sleep gives
        // network threads time to answer.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void awaitToast(int stringId) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(stringId);
        // Compares only the most recent toast, so a later toast hides an earlier one.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until an activity of this class is started, and gives its intent. */
    protected static Intent awaitStarted(Class<? extends Activity> activity) throws InterruptedException {
        return awaitStarted(activity.getSimpleName(), intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(activity.getName()));
    }

    /** Waits until an activity is started with an intent that matches, and gives that intent. */
    protected static Intent awaitStarted(String what, Predicate<Intent> matches) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(what, () -> {
            // getNextStartedActivity removes each intent it returns, so each poll drains them all
            // into the list and keeps the unmatched ones for later calls.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            started.stream().filter(matches).findFirst().ifPresent(intent -> found[0] = intent);
            // Until a match is found, found[0] is null, and remove(null) returns false because the
            // list never holds null, so polling continues. For example, when the settings screen
            // and then the detail screen start, waiting for the detail screen leaves the settings
            // intent in the list.
            return started.remove(found[0]);
        });
        return found[0];
    }

    /** Starts the activity that this intent names, as the system would. */
    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start and resume, so its onCreate work runs
        // before this returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
