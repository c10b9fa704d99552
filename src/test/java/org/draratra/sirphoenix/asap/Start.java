/*
 * Launches whatever activity the manifest names as launcher, the same way a device would, and
 * prints the name of the screen it then opens. The server comes from ScreenTest's @BeforeClass, so
 * this runs against the same in-process AsapServer as the tests do.
 */
package org.draratra.sirphoenix.asap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.draratra.sirphoenix.asap.utils.Api;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, no test (its name keeps it out of the default run): starts the server stand-in and the
 * manifest's launcher activity under Robolectric, and prints the screen that it opens.
 * Run it with: mvn test -Dtest=Start
 */
public class Start extends ScreenTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the MAIN/LAUNCHER intent declared in the manifest; if the manifest declares none
        // it gives null, and the next line then fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + " with the server stand-in at " + Api.URL);
        // Blocks, idling the looper for up to 10 s, until the launcher starts its next screen.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        System.out.println(launcher.getSimpleName() + " opened " + shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName());
    }
}
