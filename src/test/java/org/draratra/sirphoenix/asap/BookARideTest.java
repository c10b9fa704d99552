/*
 * Checks BookARide against the server. bookFor stores a logged-in rider in the preferences, opens
 * the screen and fills every field, with a distance of 12.5. One test books two cars and checks
 * both rides are stored pending with the tapped model and a cost of rate times 12.5. Another
 * clears the destination and finds nothing booked. The last logs out and checks all three flags
 * are written false.
 */
package org.draratra.sirphoenix.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import org.draratra.sirphoenix.asap.activities.BookARide;
import org.draratra.sirphoenix.asap.activities.LoginActivity;
import org.draratra.sirphoenix.asap.utils.Api;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookARideTest extends ScreenTest {

    private BookARide bookFor(String uid) {
        // commit writes synchronously, so the preferences hold the rider before BookARide opens
        // and reads UserID when booking.
        prefs().edit().putBoolean("LoginStat", true).putString("UserID", uid).commit();
        BookARide book = open(BookARide.class);
        type(book, R.id.input_source, "MG Road");
        type(book, R.id.input_destination, "Airport");
        type(book, R.id.input_date, "24-12-2026");
        type(book, R.id.input_time, "09:30");
        type(book, R.id.input_distance, "12.5");
        return book;
    }

    @Test
    public void ridesInTwoCarsAreStoredPendingAtRateTimesDistance() throws Exception {
        String uid = register(newEmail(), "Kiran");
        BookARide book = bookFor(uid);
        RecyclerView cars = book.findViewById(R.id.rideListRecycler);
        String[] models = book.getResources().getStringArray(R.array.car_models);
        String[] rates = book.getResources().getStringArray(R.array.car_rates);
        tap(cars, 0);
        // Waiting for each toast keeps the two bookings in order, so the first row returned is the
        // car at position 0.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        tap(cars, 2);
        waitFor(() -> ShadowToast.shownToastCount() == 2);

        // The rider's bookings come back in booking order, and the latest toast names the second
        // one.
        JSONArray rides = Api.query("source=query&bid=&user=" + uid).getJSONArray("values");
        assertEquals(2, rides.length());
        assertEquals("Booked! Your booking id is " + rides.getJSONObject(1).getString("COL_BOOK_GLOBALID"),
                ShadowToast.getTextOfLatestToast());
        int[] tapped = {0, 2};
        for (int i = 0; i < 2; i++) {
            JSONObject ride = rides.getJSONObject(i);
            assertEquals(3, ride.getInt("COL_BOOK_STATUS"));
            // The model name is stored in COL_BOOK_REMARKS.
            assertEquals(models[tapped[i]], ride.getString("COL_BOOK_REMARKS"));
            // For example, a rate of 10 gives 125.0; the delta absorbs floating-point rounding.
            assertEquals(Double.parseDouble(rates[tapped[i]]) * 12.5, ride.getDouble("COL_BOOK_COST"), 1e-9);
            assertEquals("Airport", ride.getString("COL_BOOK_DES"));
        }
    }

    @Test
    public void anEmptyDestinationBooksNothing() throws Exception {
        String uid = register(newEmail(), "Kiran");
        BookARide book = bookFor(uid);
        type(book, R.id.input_destination, "");
        tap(book.findViewById(R.id.rideListRecycler), 1);
        assertEquals("Source, destination and distance cannot be empty!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        // Code 404 here means the rider has no bookings at all.
        assertEquals(404, Api.query("source=query&bid=&user=" + uid).getInt("code"));
    }

    @Test
    public void logoutClearsTheFlagsAndOpensLoginActivity() throws Exception {
        // This id is never sent to the server, since logout needs only the preferences.
        BookARide book = bookFor("USER009");
        prefs().edit().putBoolean("Admin", true).putBoolean("GodMode", true).commit();
        shadowOf(book).clickMenuItem(R.id.action_logout);
        follow(book, LoginActivity.class);
        // Each flag is read with a default of true, so the test fails unless all three were
        // written as false.
        assertFalse(prefs().getBoolean("LoginStat", true) || prefs().getBoolean("Admin", true)
                || prefs().getBoolean("GodMode", true));
    }
}
