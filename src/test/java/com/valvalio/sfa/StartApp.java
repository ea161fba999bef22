/*
 * Keeps the app running until 3 seconds pass with no new screen. Each started intent is resolved
 * to its activity class, then built, resumed and printed with its visible texts, and every new
 * screen restarts the 3-second wait. Each pass runs the main looper and then takes the next
 * started intent, so network callbacks and the screen changes they cause happen between passes.
 */
package com.valvalio.sfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sfaserver.SfaServer;

/**
 * Not a test: the host's part of starting the app (mvn test -Dtest=StartApp). It starts the server
 * stand-in, resolves the manifest's MAIN/LAUNCHER activity, starts it, drives the main looper and
 * starts each screen the app asks for, printing every screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SfaServer.start(SfaServer.DEFAULT_PORT);
        Context app = RuntimeEnvironment.getApplication();
        // With no launcher entry this is null, and the loop only waits out the 3 seconds.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long quietUntil = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quietUntil) {
            if (next != null) {
                // Each started intent is expected to name its component class.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, next).setup().get();
                // Prints "Screen: " and the class name, followed by each text in brackets.
                System.out.println("Screen: " + screen.getSimpleName() + texts(activity.getWindow().getDecorView()));
                quietUntil = System.currentTimeMillis() + 3000;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Button and EditText extend TextView and are handled here as leaves. An empty text
            // falls back to the hint, and a view with neither adds nothing.
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            return text == null ? "" : " [" + text + "]";
        }
        StringBuilder out = new StringBuilder();
        // The instanceof test ends the loop at once for any view that is not a group, which then
        // adds an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
