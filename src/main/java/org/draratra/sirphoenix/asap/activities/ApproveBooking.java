/*
 * Lets an admin assign a driver to one booking. The booking id arrives as the BKID extra, the
 * admin fills in the driver's name, driver's number and car number, and a background task sends
 * them to the server's approve call. A reply with code 500 shows a toast and returns to AdminMode,
 * finishing this screen. Any other reply, or a failed request, keeps the form open with a failure
 * toast.
 */
package org.draratra.sirphoenix.asap.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.draratra.sirphoenix.asap.R;
import org.draratra.sirphoenix.asap.utils.Api;

/**
 * Gives the booking BKID a driver and a car, which makes it Active.
 */
public class ApproveBooking extends AppCompatActivity {

    EditText et_dname, et_dnum, et_carnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_booking);
        et_dname = (EditText) findViewById(R.id.input_dname);
        et_dnum = (EditText) findViewById(R.id.input_dnum);
        et_carnum = (EditText) findViewById(R.id.input_carnum);

        Button approve = (Button) findViewById(R.id.approve);
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the driver's name is required; an empty number or car number is sent as an
                // empty parameter. On an empty name no request is made, which AdminModeTest checks
                // by finding the booking still at status 3.
                if (TextUtils.isEmpty(et_dname.getText())) {
                    Toast.makeText(ApproveBooking.this, "Driver's name cannot be empty!", Toast.LENGTH_SHORT).show();
                    return;
                }
                new approveBooking().execute();
            }
        });
    }

    private class approveBooking extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Built when the task is constructed on the UI thread in the click handler, so it sends
         * the values typed at tap time. The typed fields are URL-encoded.
         */
        String url_query = "source=approve&id=" + getIntent().getStringExtra("BKID")
                + "&dname=" + Uri.encode(et_dname.getText().toString())
                + "&dnum=" + Uri.encode(et_dnum.getText().toString())
                + "&carnum=" + Uri.encode(et_carnum.getText().toString());

        @Override
        protected JSONObject doInBackground(Void... params) {
            return Api.query(url_query);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            // A null reply means Api.query failed; only code 500 counts as approved.
            if (jsonObj == null || jsonObj.optInt("code") != 500) {
                Toast.makeText(ApproveBooking.this, "Approval failed!", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(ApproveBooking.this, "Booking approved", Toast.LENGTH_SHORT).show();
            // Opens a fresh AdminMode, whose list no longer holds the approved booking, as
            // AdminModeTest checks.
            startActivity(new Intent(ApproveBooking.this, AdminMode.class));
            finish();
        }
    }
}
