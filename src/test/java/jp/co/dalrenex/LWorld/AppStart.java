/*
 * Resolves the launcher activity from the package manager's launch intent and starts it with that
 * intent under Robolectric. It then drains the main looper and prints the activity and application
 * class names, followed by an indented tree of the content view.
 */
package jp.co.dalrenex.LWorld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the manifest's launcher activity in Robolectric, the Android host here, as
 * Android does, and prints what came up. The README's start command runs it; the normal test run
 * does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends every Android log line to standard output, so start-up logging appears alongside
        // the printed tree.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest's launcher entry, so no activity is named in
        // code. asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs queued main-thread work, so views posted during start appear in the tree.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== started " + activity.getClass().getName()
                + " under " + activity.getApplication().getClass().getName());
        print((ViewGroup) activity.findViewById(android.R.id.content), "  ");
    }

    /**
     * Depth-first, adding two spaces of indent per level. Only VISIBLE counts as shown, so both
     * INVISIBLE and GONE print as hidden.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
