/*
 * Checks the god user's view. Two riders each book a ride, and the GodMode list must show as many
 * rows as the server counts bookings. The last row must open the newest booking's details. The fab
 * there must open UserDetails, showing the rider's name, email and phone with the booking's id and
 * pending status.
 */
package org.draratra.sirphoenix.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.draratra.sirphoenix.asap.activities.GodBookingDetails;
import org.draratra.sirphoenix.asap.activities.GodMode;
import org.draratra.sirphoenix.asap.activities.UserDetails;
import org.draratra.sirphoenix.asap.utils.Api;
import org.junit.Test;

public class GodModeTest extends ScreenTest {

    @Test
    public void godSeesEveryBookingAndTheRiderWhoMadeIt() throws Exception {
        book(register(newEmail(), "Asha"), "Jayanagar", "Yelahanka", "Sedan");
        String email = newEmail();
        String uid = register(email, "Bharat");
        String last = book(uid, "BTM", "Domlur", "SUV");

        GodMode god = open(GodMode.class);
        RecyclerView list = god.findViewById(R.id.rideListRecycler);
        waitFor(() -> list.getAdapter() != null);
        // count covers bookings of every status and every user, unlike the admin list, which holds
        // only pending ones.
        int all = Api.query("source=query&user=&bid=").getInt("count");
        assertEquals(all, list.getAdapter().getItemCount());

        // Rows follow the server's order, so the last one is the booking just made.
        tap(list, all - 1);
        GodBookingDetails details = follow(god, GodBookingDetails.class);
        waitFor(() -> !text(details, R.id.status).isEmpty());
        assertEquals(last, text(details, R.id.title_head));
        assertTrue(text(details, R.id.body_detail).startsWith("BTM\nDomlur\n"));

        details.findViewById(R.id.fab).performClick();
        UserDetails user = follow(details, UserDetails.class);
        waitFor(() -> !text(user, R.id.body_detail).isEmpty());
        // UserDetails' own query fills the body with name, email and phone joined by newlines once
        // it returns.
        assertEquals("Bharat\n" + email + "\n98765", text(user, R.id.body_detail));
        assertEquals(last, text(user, R.id.title_head));
        // The status text is handed on from the details screen, and a new booking is pending.
        assertTrue(text(user, R.id.status).startsWith("Pending for approval"));
    }
}
