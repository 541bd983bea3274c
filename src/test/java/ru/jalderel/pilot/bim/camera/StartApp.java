/*
 * Launches the app the way a home screen does, using the launcher intent from the package manager.
 * It builds that activity under Robolectric through create, start, resume and visible. Then it
 * prints the activity's class and walks the window's view tree depth-first, printing every visible
 * view whose id belongs to the app's own package.
 */
package ru.jalderel.pilot.bim.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: opens the app's launch activity in Robolectric the way a home
 * screen does and prints what it shows. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared. In that
        // case the next line fails with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so getDecorView below holds the full inflated tree.
        Activity activity = Robolectric.buildActivity(type, launch).create().start().resume().visible().get();
        System.out.println("Started " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Prints a view before its children. The package check drops views whose ids come from the
     * framework rather than from the app's resources.
     */
    private static void print(View view) {
        if (view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE
                && "ru.jalderel.pilot.bim.camera".equals(view.getResources().getResourcePackageName(view.getId()))) {
            System.out.println("  shows " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
