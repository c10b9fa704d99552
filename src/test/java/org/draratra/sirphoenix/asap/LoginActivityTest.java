/*
 * Checks logins against the server. logIn types the credentials, presses login and returns the
 * class name of the screen LoginActivity starts. The first test logs in a newly registered rider,
 * then the admin and god accounts, checking that each lands on its screen and that the saved flags
 * match its role. The second checks that a wrong password shows a toast, starts nothing and saves
 * no login.
 */
package org.draratra.sirphoenix.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.draratra.sirphoenix.asap.activities.AdminMode;
import org.draratra.sirphoenix.asap.activities.BookARide;
import org.draratra.sirphoenix.asap.activities.GodMode;
import org.draratra.sirphoenix.asap.activities.LoginActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ScreenTest {

    /** Logs in on LoginActivity and returns the screen that it opens. */
    static String logIn(String email, String password) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.log).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still finds it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachRoleLandsOnItsScreenWithTheFlagsSaved() throws Exception {
        String email = newEmail();
        String uid = register(email, "Ravi");
        assertEquals(BookARide.class.getName(), logIn(email, "pw"));
        assertTrue(prefs().getBoolean("LoginStat", false));
        assertEquals(uid, prefs().getString("UserID", null));
        // Both role flags are read with a default of true, so the rider's login must have written
        // them as false.
        assertFalse(prefs().getBoolean("Admin", true) || prefs().getBoolean("GodMode", true));

        assertEquals(AdminMode.class.getName(), logIn("admin@asap.test", "admin123"));
        assertTrue(prefs().getBoolean("Admin", false));
        // Each login rewrites both flags, so nothing of the rider's login is left; the god login
        // then resets Admin to false.
        assertFalse(prefs().getBoolean("GodMode", true));

        assertEquals(GodMode.class.getName(), logIn("god@asap.test", "god123"));
        assertTrue(prefs().getBoolean("GodMode", false));
        assertFalse(prefs().getBoolean("Admin", true));
    }

    @Test
    public void aWrongPasswordStaysWithAToast() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.email, "admin@asap.test");
        type(login, R.id.input_password, "wrong");
        login.findViewById(R.id.log).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login writes no preferences, so LoginStat keeps its default.
        assertFalse(prefs().getBoolean("LoginStat", false));
    }
}
