/*
 * Reuses AdminBookingDetails' screen and loading for a rider's own booking, then rewires its two
 * buttons after super.onCreate has inflated the layout they are looked up in. The home button is
 * relabelled and starts the inherited cancelBooking task, and the fab just finishes back to the
 * calling screen.
 */
package org.draratra.sirphoenix.asap.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.draratra.sirphoenix.asap.R;

/**
 * A rider's booking, shown as the admin sees it; its buttons cancel it or go back to History.
 */
public class BookingDetails extends AdminBookingDetails {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button cancel = (Button) findViewById(R.id.home);
        cancel.setText(R.string.cancel_booking);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HistoryTest expects this to finish the screen with a Cancelled Booking toast and
                // to leave the booking at status 0.
                new cancelBooking().execute();
            }
        });

        Button back = (Button) findViewById(R.id.fab);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
