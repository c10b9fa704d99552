/*
 * Checks History for one rider. historyOf stores the rider as logged in, opens BookARide and
 * reaches History through its menu. One test opens the second of two bookings from the list,
 * checks its details, cancels it and finds status 0. The other checks that a rider with no
 * bookings gets a History not found toast.
 */
package org.draratra.sirphoenix.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import org.draratra.sirphoenix.asap.activities.BookARide;
import org.draratra.sirphoenix.asap.activities.BookingDetails;
import org.draratra.sirphoenix.asap.activities.History;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends ScreenTest {

    private History historyOf(String uid) throws Exception {
        // commit makes the UserID readable before BookARide and History look it up.
        prefs().edit().putBoolean("LoginStat", true).putString("UserID", uid).commit();
        BookARide book = open(BookARide.class);
        shadowOf(book).clickMenuItem(R.id.action_history);
        return follow(book, History.class);
    }

    @Test
    public void aTapOpensTheTappedBookingWhichCancels() throws Exception {
        String uid = register(newEmail(), "Anil");
        book(uid, "Koramangala", "Whitefield", "Sedan");
        String second = book(uid, "Indiranagar", "Hebbal", "SUV");
        History history = historyOf(uid);
        RecyclerView list = history.findViewById(R.id.rideListRecycler);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 is the second booking made, so rows follow booking order.
        tap(list, 1);
        BookingDetails details = follow(history, BookingDetails.class);
        assertEquals(second, details.getIntent().getStringExtra("BookID"));
        waitFor(() -> !text(details, R.id.status).isEmpty());
        assertEquals(second, text(details, R.id.title_head));
        assertTrue(text(details, R.id.body_detail).startsWith("Indiranagar\nHebbal\n"));
        // The car model is shown in car_detail.
        assertTrue(text(details, R.id.car_detail).contains("SUV"));

        // On BookingDetails, the home button is the relabelled cancel button.
        details.findViewById(R.id.home).performClick();
        // The cancel reply finishes the screen, so waiting for isFinishing waits for the server's
        // answer.
        waitFor(details::isFinishing);
        assertEquals("Cancelled Booking", ShadowToast.getTextOfLatestToast());
        // Status 0 marks a cancelled booking, as against 3 for pending and 1 for approved.
        assertEquals(0, booking(second).getInt("COL_BOOK_STATUS"));
    }

    @Test
    public void aRiderWithNoBookingsGetsHistoryNotFound() throws Exception {
        historyOf(register(newEmail(), "Nobody"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("History not found", ShadowToast.getTextOfLatestToast());
    }
}
