/*
 * Books rides for the logged-in rider. The screen lists car models beside their per-km rates in a
 * RecyclerView. Tapping a row, once source, destination and distance are filled in, starts a
 * background task that prices the ride, sends it with the user id from MyPrefsFile to the server's
 * book call, and toasts the new booking id. The screen stays open, so several rides can be booked
 * in turn. Its menu opens History, or logs out by clearing the login and role flags and returning
 * to LoginActivity.
 */
package org.draratra.sirphoenix.asap.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.draratra.sirphoenix.asap.R;
import org.draratra.sirphoenix.asap.adapters.PlaceAdapter;
import org.draratra.sirphoenix.asap.adapters.RecyclerItemClickListener;
import org.draratra.sirphoenix.asap.utils.Api;

public class BookARide extends AppCompatActivity {

    /**
     * Must match the name used by LoginActivity and AfterRegisterActivity, which store the UserID
     * read here when booking.
     */
    String MY_PREFS_NAME = "MyPrefsFile";
    EditText et_src, et_des, et_date, et_time, et_distance;
    /**
     * Parallel lists loaded from R.array.car_models and R.array.car_rates: index i of each
     * describes the same car. The adapter gets both lists, so a row's position indexes both of
     * them.
     */
    private ArrayList<String> mCarModelList;
    private ArrayList<String> mCarRateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_a_ride);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        et_src = (EditText) findViewById(R.id.input_source);
        et_des = (EditText) findViewById(R.id.input_destination);
        et_date = (EditText) findViewById(R.id.input_date);
        et_time = (EditText) findViewById(R.id.input_time);
        et_distance = (EditText) findViewById(R.id.input_distance);

        mCarModelList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.car_models)));
        mCarRateList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.car_rates)));

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rideListRecycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new PlaceAdapter(mCarModelList, mCarRateList));
        // RecyclerItemClickListener reports the adapter position of the tapped row, and bookRide
        // uses that position as the index into both car lists.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Date and time are not checked and may be sent empty. When a checked field is
                // empty, the toast is the only feedback and no request is made.
                if (TextUtils.isEmpty(et_src.getText()) || TextUtils.isEmpty(et_des.getText())
                        || TextUtils.isEmpty(et_distance.getText())) {
                    Toast.makeText(BookARide.this, "Source, destination and distance cannot be empty!", Toast.LENGTH_SHORT).show();
                    return;
                }
                new bookRide(position).execute();
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.book_ride, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_history) {
            startActivity(new Intent(BookARide.this, History.class));
            // This screen is finished, so it is not left on the back stack behind History.
            finish();
            return true;
        }
        if (id == R.id.action_logout) {
            // Only the three flags are reset, and UserID stays stored. BookARideTest reads each
            // flag with a default of true, so they must be written as false rather than removed.
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            editor.putBoolean("LoginStat", false);
            editor.putBoolean("Admin", false);
            editor.putBoolean("GodMode", false);
            editor.apply();

            startActivity(new Intent(BookARide.this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Books the ride in the tapped car; its cost is the car's rate per km times the distance.
    private class bookRide extends AsyncTask<Void, Void, JSONObject> {
        String url_query;

        /**
         * Runs on the UI thread when the row is tapped, so it reads the fields and car lists there
         * and leaves only the network call to doInBackground.
         */
        bookRide(int position) {
            String distance = et_distance.getText().toString();
            // Both strings go through Double.parseDouble. For example, a rate of "10" and a
            // distance of "12.5" give 125.0, which is appended unencoded as Java's text for that
            // double.
            double cost = Double.parseDouble(mCarRateList.get(position)) * Double.parseDouble(distance);
            // The car model name is sent as car; BookARideTest finds it again in the booking's
            // COL_BOOK_REMARKS.
            url_query = "source=book&user=" + Uri.encode(getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).getString("UserID", ""))
                    + "&src=" + Uri.encode(et_src.getText().toString())
                    + "&des=" + Uri.encode(et_des.getText().toString())
                    + "&date=" + Uri.encode(et_date.getText().toString())
                    + "&time=" + Uri.encode(et_time.getText().toString())
                    + "&distance=" + Uri.encode(distance) + "&cost=" + cost
                    + "&car=" + Uri.encode(mCarModelList.get(position));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return Api.query(url_query);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            // A null reply or any code but 500 is reported as a failed booking, and the form keeps
            // its values.
            if (jsonObj == null || jsonObj.optInt("code") != 500) {
                Toast.makeText(BookARide.this, "Booking failed!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The first row of values holds the new booking's id, which the rider sees in this
            // toast and which History later lists.
            String bid = jsonObj.optJSONArray("values").optJSONObject(0).optString("COL_BOOK_GLOBALID");
            Toast.makeText(BookARide.this, "Booked! Your booking id is " + bid, Toast.LENGTH_SHORT).show();
        }
    }
}
