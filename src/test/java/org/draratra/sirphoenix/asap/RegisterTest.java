/*
 * Drives the sign-up screens under Robolectric against the AsapServer that ScreenTest runs in the
 * same JVM. RegisterActivity takes an email and a password typed twice, and passes them as the
 * "Email" and "Password" extras to AfterRegisterActivity. That screen adds a name and phone,
 * registers the rider on the server, and opens BookARide, leaving LoginStat and UserID in prefs.
 * Every test asks newEmail for an address, because the server keeps its riders for the whole run
 * and refuses an email it already holds. Refusals are checked by the latest toast and by no screen
 * having been started.
 */
package org.draratra.sirphoenix.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;

import org.draratra.sirphoenix.asap.activities.AfterRegisterActivity;
import org.draratra.sirphoenix.asap.activities.BookARide;
import org.draratra.sirphoenix.asap.activities.RegisterActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends ScreenTest {

    @Test
    public void aNewRiderRegistersLandsOnBookARideAndCanLogIn() throws Exception {
        String email = newEmail();
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.email, email);
        type(register, R.id.input_password, "secret");
        type(register, R.id.input_cpassword, "secret");
        // The click only records the start of AfterRegisterActivity; follow, below, waits for that
        // intent and builds the screen from it.
        register.findViewById(R.id.reg).performClick();

        // The screen is built from the very intent RegisterActivity sent, so the extras asserted
        // next are the ones it put there.
        AfterRegisterActivity after = follow(register, AfterRegisterActivity.class);
        assertEquals(email, after.getIntent().getStringExtra("Email"));
        assertEquals("secret", after.getIntent().getStringExtra("Password"));
        type(after, R.id.input_name, "Meera Iyer");
        type(after, R.id.input_phone, "98450");
        // Registration needs the server's reply, so follow keeps idling the main looper until
        // BookARide has been started.
        after.findViewById(R.id.reg).performClick();
        follow(after, BookARide.class);
        assertTrue(prefs().getBoolean("LoginStat", false));
        // Kept to show that a later login writes the same rider id rather than a new one.
        String uid = prefs().getString("UserID", "");

        // Logging in with the same email and password must lead to BookARide, which holds only if
        // the server stored the password passed on in the Password extra.
        assertEquals(BookARide.class.getName(), LoginActivityTest.logIn(email, "secret"));
        assertEquals(uid, prefs().getString("UserID", null));
    }

    @Test
    public void aPickedAccountEmailIsPassedOnAsItIs() throws Exception {
        String email = newEmail();
        // Gives the shadow AccountManager one Google account with this email, so the email field
        // has a suggestion to offer.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        RegisterActivity register = open(RegisterActivity.class);
        AutoCompleteTextView acEmail = register.findViewById(R.id.email);
        // Only the first three characters are typed, so a full email in the extra can only come
        // from the picked suggestion.
        acEmail.setText(email.substring(0, 3));
        // Idles the looper until the adapter holds exactly the one account added above.
        waitFor(() -> acEmail.getAdapter().getCount() == 1);
        acEmail.showDropDown();
        // showDropDown must come first, because onCommitCompletion only acts while the popup
        // shows; position 0 picks the single suggestion.
        acEmail.onCommitCompletion(new CompletionInfo(0, 0, null));
        type(register, R.id.input_password, "secret");
        type(register, R.id.input_cpassword, "secret");
        register.findViewById(R.id.reg).performClick();
        assertEquals(email, follow(register, AfterRegisterActivity.class).getIntent().getStringExtra("Email"));
    }

    @Test
    public void passwordsThatDifferStayWithAToast() {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.email, newEmail());
        type(register, R.id.input_password, "secret");
        // The two passwords differ only in the case of the last letter, so the screen must compare
        // them case-sensitively to refuse them.
        type(register, R.id.input_cpassword, "secreT");
        register.findViewById(R.id.reg).performClick();
        assertEquals("Password mismatch!", ShadowToast.getTextOfLatestToast());
        // No screen was started, so the rider stays on RegisterActivity.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void aTakenEmailIsRefusedWithAToast() throws Exception {
        String email = newEmail();
        // Takes the email on the server directly through Api, without going through the screens.
        register(email, "First");
        // Opens the second screen with both extras, as RegisterActivity would; the password
        // differs, so only the email can clash.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterRegisterActivity.class)
                .putExtra("Email", email).putExtra("Password", "other");
        AfterRegisterActivity after = open(AfterRegisterActivity.class, intent);
        type(after, R.id.input_name, "Second");
        after.findViewById(R.id.reg).performClick();
        // The refusal comes back from the server, so the test waits until any toast shows before
        // it checks the text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email is already registered!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(after).getNextStartedActivity());
    }
}
