/*
 * Shows the god user the rider behind one booking. The booking id, status text and user id arrive
 * as the BKID, STAT and UID extras and fill three views at once. A background task then asks the
 * server for that user and fills the body with name, email and phone, each on its own line. The
 * screen reuses the god booking details layout, hides its fab and sends the home button back to
 * GodMode.
 */
package org.draratra.sirphoenix.asap.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import org.json.JSONObject;
import org.draratra.sirphoenix.asap.R;
import org.draratra.sirphoenix.asap.utils.Api;
import org.draratra.sirphoenix.asap.utils.ModTextView;

/**
 * The rider who made a booking, beside the booking's id and status that GodBookingDetails hands on.
 */
public class UserDetails extends AppCompatActivity {

    ModTextView det_text, bkid, status, uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because this is the booking details layout, the view ids keep that screen's names:
        // title_head holds the booking id and car_detail holds the user id.
        setContentView(R.layout.activity_godbooking_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        det_text = (ModTextView) findViewById(R.id.body_detail);
        bkid = (ModTextView) findViewById(R.id.title_head);
        status = (ModTextView) findViewById(R.id.status);
        uid = (ModTextView) findViewById(R.id.car_detail);
        bkid.setText(getIntent().getStringExtra("BKID"));
        status.setText(getIntent().getStringExtra("STAT"));
        uid.setText(getIntent().getStringExtra("UID"));

        // Started after the extras are shown, so the header is filled before the reply arrives and
        // the body stays as laid out until then.
        new userDetail().execute();

        findViewById(R.id.fab).setVisibility(View.GONE);
        Button home = (Button) findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens GodMode anew and finishes this screen.
                startActivity(new Intent(UserDetails.this, GodMode.class));
                finish();
            }
        });
    }

    private class userDetail extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Built during onCreate, when the task is constructed, from the UID extra.
         */
        String url_query = "source=user&uid=" + getIntent().getStringExtra("UID");

        @Override
        protected JSONObject doInBackground(Void... params) {
            return Api.query(url_query);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            // On a null reply or any code but 500, the body is left unchanged and no message is
            // shown.
            if (jsonObj != null && jsonObj.optInt("code") == 500) {
                JSONObject user = jsonObj.optJSONArray("values").optJSONObject(0);
                det_text.setText(user.optString("COL_USER_NAME") + "\n" + user.optString("COL_USER_EMAIL")
                        + "\n" + user.optString("COL_USER_PHONE"));
            }
        }
    }
}
