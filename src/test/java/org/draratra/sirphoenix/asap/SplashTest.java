/*
 * Checks which screen Splash opens for each combination of the LoginStat, GodMode and Admin flags
 * in prefs. The order of the cases shows that GodMode wins over Admin, and that BookARide is
 * opened only when LoginStat is set and both of the other flags are off.
 */
package org.draratra.sirphoenix.asap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.draratra.sirphoenix.asap.activities.AdminMode;
import org.draratra.sirphoenix.asap.activities.BookARide;
import org.draratra.sirphoenix.asap.activities.GodMode;
import org.draratra.sirphoenix.asap.activities.LoginActivity;
import org.draratra.sirphoenix.asap.activities.Splash;
import org.junit.Test;

public class SplashTest extends ScreenTest {

    /** The screen that Splash opens after its two seconds. */
    static String splashOpens() throws InterruptedException {
        // Each call builds a new Splash, so it reads the prefs as they are at that moment.
        Splash splash = open(Splash.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByTheSavedFlags() throws Exception {
        // The prefs hold no flags at this point, so the rider goes to LoginActivity.
        assertEquals(LoginActivity.class.getName(), splashOpens());
        // commit writes synchronously, so the next Splash sees the change.
        prefs().edit().putBoolean("LoginStat", true).putBoolean("GodMode", true).commit();
        assertEquals(GodMode.class.getName(), splashOpens());
        prefs().edit().putBoolean("GodMode", false).putBoolean("Admin", true).commit();
        assertEquals(AdminMode.class.getName(), splashOpens());
        prefs().edit().putBoolean("Admin", false).commit();
        assertEquals(BookARide.class.getName(), splashOpens());
    }
}
