package jp.ixratra.escape.haikou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app under Robolectric as the device's launcher does, with the app's log
 * on stdout. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /** Starts the manifest's launcher activity through create, start and resume. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity. With none, this is null and the next
        // line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void run() throws ClassNotFoundException {
        // Prints every log line to stdout while the app runs.
        ShadowLog.stream = System.out;
        // Runs the whole lifecycle, so the pause, stop and destroy code also runs.
        launch().pause().stop().destroy();
    }
}
