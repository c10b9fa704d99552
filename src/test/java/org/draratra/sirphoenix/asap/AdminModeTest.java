/*
 * Drives the admin flow against the server. pending counts all bookings at status 3, the status
 * new bookings get. The first test checks that the AdminMode list matches that count, opens the
 * newest booking, approves it with a driver and car, and finds it stored at status 1 with those
 * details and gone from the list. The second test checks that an empty driver's name stops the
 * approval before any request.
 */
package org.draratra.sirphoenix.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.draratra.sirphoenix.asap.activities.AdminBookingDetails;
import org.draratra.sirphoenix.asap.activities.AdminMode;
import org.draratra.sirphoenix.asap.activities.ApproveBooking;
import org.draratra.sirphoenix.asap.utils.Api;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdminModeTest extends ScreenTest {

    /**
     * Asks for every booking, with empty user and bid, and counts those at status 3; it throws if
     * the reply is null.
     */
    private static int pending() throws Exception {
        JSONArray all = Api.query("source=query&user=&bid=").getJSONArray("values");
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            n += all.getJSONObject(i).getInt("COL_BOOK_STATUS") == 3 ? 1 : 0;
        }
        return n;
    }

    private static RecyclerView listed(AdminMode admin) throws Exception {
        RecyclerView list = admin.findViewById(R.id.rideListRecycler);
        // The adapter is set only once the list's query has returned, so waiting for it means the
        // rows are loaded.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void anApprovedBookingIsActiveWithItsDriverAndLeavesTheList() throws Exception {
        String uid = register(newEmail(), "Deepa");
        // A cancelled booking is made first, so the list must leave out bookings that are no
        // longer pending.
        Api.query("source=cancel&id=" + book(uid, "Hebbal", "Airport", "Sedan"));
        String bid = book(uid, "Majestic", "Airport", "SUV");

        AdminMode admin = open(AdminMode.class);
        RecyclerView list = listed(admin);
        int before = list.getAdapter().getItemCount();
        // For example, 4 pending bookings on the server must give 4 rows.
        assertEquals(pending(), before);

        // The last row is expected to be bid, the newest pending booking.
        tap(list, before - 1);
        AdminBookingDetails details = follow(admin, AdminBookingDetails.class);
        assertEquals(bid, details.getIntent().getStringExtra("BookID"));
        // Waits for the details to load before pressing home, which on this screen leads to
        // ApproveBooking.
        waitFor(() -> !text(details, R.id.status).isEmpty());
        details.findViewById(R.id.home).performClick();

        ApproveBooking approve = follow(details, ApproveBooking.class);
        type(approve, R.id.input_dname, "Ramesh");
        type(approve, R.id.input_dnum, "99001");
        type(approve, R.id.input_carnum, "KA01AB1234");
        approve.findViewById(R.id.approve).performClick();
        AdminMode after = follow(approve, AdminMode.class);

        JSONObject approved = booking(bid);
        assertEquals(1, approved.getInt("COL_BOOK_STATUS"));
        assertEquals("Ramesh", approved.getString("COL_BOOK_DNAME"));
        assertEquals("99001", approved.getString("COL_BOOK_DNUM"));
        assertEquals("KA01AB1234", approved.getString("COL_BOOK_CARNUM"));
        // The approved booking is no longer pending, so the fresh AdminMode list is one row
        // shorter.
        assertEquals(before - 1, listed(after).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyDriversNameApprovesNothing() throws Exception {
        String bid = book(register(newEmail(), "Deepa"), "Hebbal", "Airport", "Sedan");
        // The booking id is given as the BKID extra, the one ApproveBooking reads.
        ApproveBooking approve = open(ApproveBooking.class, new Intent().putExtra("BKID", bid));
        type(approve, R.id.input_carnum, "KA01AB1234");
        approve.findViewById(R.id.approve).performClick();
        assertEquals("Driver's name cannot be empty!", ShadowToast.getTextOfLatestToast());
        // Pauses so that a request, had one been sent, could reach the server before the status is
        // checked.
        Thread.sleep(200);
        // Still 3, so nothing was approved; no screen was started either.
        assertEquals(3, booking(bid).getInt("COL_BOOK_STATUS"));
        assertNull(shadowOf(approve).getNextStartedActivity());
    }
}
