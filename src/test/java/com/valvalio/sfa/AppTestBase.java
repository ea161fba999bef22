package com.valvalio.sfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
import java.util.function.BooleanSupplier;

import sfaserver.SfaServer;

/** Resets the app's statics, starts the server stand-in and waits for the app's callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetApp() throws Exception {
        SfaServer.start(SfaServer.DEFAULT_PORT);
        setStatic(Globals.class, "sInstance", null);
        setStatic(PreferenceUtil.class, "mInstance", null);
        Constructor<RetrofitSingleton> constructor = RetrofitSingleton.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(RetrofitSingleton.class, "rs", constructor.newInstance());
        Globals.getInstance().platformType = "mobile";
    }

    protected static PreferenceUtil preference() {
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void awaitToast(int stringId) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(stringId);
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until an activity of this class is started, passing over others, and gives its intent. */
    protected static Intent awaitStarted(Class<? extends Activity> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(activity.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the activity that this intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
