package com.brivivo.delivery.place;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/**
 * The start: runs the backend stand-in, then launches the app from its manifest under Robolectric (the
 * host), granting what the manifest asks for as a user would, and prints each screen it shows.
 */
public class AppLaunch {

    /**
     * Starts the backend on any free port and sends the app's HTTP traffic to it through the JVM
     * proxy properties. It then runs the launch test with JUnit and exits with 0 only when that
     * test passes.
     */
    public static void main(String[] args) {
        Backend backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // The nested class runs through JUnit because Robolectric only sets up the Android
        // environment under its own runner.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Grants every permission the manifest asks for, so no permission prompt stops the
            // screens.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Follows the chain of started activities for at most five screens, beginning with the
            // launcher activity, and stops as soon as a screen starts nothing.
            for (int i = 0; intent != null && i < 5; i++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                // Advances the main looper by up to 50 × 100 ms while waiting for the screen to
                // start the next one. The activity found becomes the intent for the next loop. A
                // null result ends the chain.
                for (int t = 0; t < 50 && (intent = shadowOf(app).getNextStartedActivity()) == null; t++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                // The screen is printed after the wait, so text filled in by replies during that
                // time appears.
                System.out.println("== " + cls.getSimpleName());
                print(activity.getWindow().getDecorView(), "");
            }
        }

        private static void print(View v, String indent) {
            // Hidden or gone views are skipped together with all of their children.
            if (v.getVisibility() != View.VISIBLE) return;
            // Only ids with a nonzero top byte, which is the package byte of a resource id, are
            // looked up by name. Ids from View.generateViewId have no such entry.
            String id = v.getId() != View.NO_ID && (v.getId() >>> 24) != 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
            String text = "";
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                // Prints the text in quotes, or the hint in brackets when the text is empty.
                text = tv.getText().length() > 0 ? " \"" + tv.getText() + "\"" : tv.getHint() != null ? " (" + tv.getHint() + ")" : "";
            }
            // Views with no id or text are not printed, but their children are still visited one
            // level deeper.
            if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + id + text);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
