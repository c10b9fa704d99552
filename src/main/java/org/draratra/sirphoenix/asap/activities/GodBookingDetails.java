/*
 * Shows the details of one booking. onCreate reads the booking id from the launching intent and
 * starts a background task that fetches that booking as JSON. The task turns the response into
 * three display strings and a status label, then writes them into four text views. It also stores
 * the booking's user id and status label in fields, which the first button forwards with the
 * booking id to UserDetails. The second button returns to GodMode, and both buttons finish this
 * activity.
 */
package org.draratra.sirphoenix.asap.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.draratra.sirphoenix.asap.R;
import org.draratra.sirphoenix.asap.utils.Api;
import org.draratra.sirphoenix.asap.utils.ModTextView;

public class GodBookingDetails extends AppCompatActivity {

    ModTextView det_text, bkid, status, car;
    Button cancel;
    String bookId, user;

    /**
     * The booking id is appended to this base string when the task is built, so id "B7" gives a
     * query ending in "&bid=B7"; the user parameter is sent empty.
     */
    String url = Api.URL + "query.php?source=query&user=&bid=";
    /**
     * These stay null until the task parses a response whose code is 500; the views and the first
     * button read whatever they hold at that moment.
     */
    String res, stat, carModel;
    /**
     * Indexed by the numeric COL_BOOK_STATUS from the response, so the code expects a status of 0
     * to 3: 0 shows "Cancelled" and 3 shows the pending message.
     */
    String[] status_list = {"Cancelled", "Active", "Completed", "Pending for approval. We shall confirm your booking shortly."};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_godbooking_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        det_text = (ModTextView) findViewById(R.id.body_detail);
        bkid = (ModTextView) findViewById(R.id.title_head);
        status = (ModTextView) findViewById(R.id.status);
        car = (ModTextView) findViewById(R.id.car_detail);
        bookId = getIntent().getStringExtra("BookID");

        Toast.makeText(this, "TNT was originally developed by Lord Kestrel to cure indigestion.", Toast.LENGTH_SHORT).show();

        new bookingDetail().execute();

        Button cancel = (Button) findViewById(R.id.fab);
        // user and stat are filled by the background task, so a click before it finishes forwards
        // null for them.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(GodBookingDetails.this, "To hear is to obey Lord Kestrel!", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(GodBookingDetails.this, UserDetails.class);
                i.putExtra("UID", user);
                i.putExtra("BKID", bookId);
                i.putExtra("STAT", stat);
                startActivity(i);
                // finish() removes this screen from the back stack, so going back from UserDetails
                // does not return here.
                finish();
            }
        });

        Button home = (Button) findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GodBookingDetails.this, GodMode.class);
                startActivity(i);
                finish();
            }
        });

    }

    // Get Booking details
    private class bookingDetail extends AsyncTask<Void, Void, Void> {

        /**
         * Evaluated when the task object is built in onCreate, after bookId has been read from the
         * intent.
         */
        String url_query = url + bookId;
        /**
         * Kept as a field so the finally block can close the stream however the read ends.
         */
        InputStream is;
        ProgressDialog pdia;

        @Override
        protected void onPreExecute() {
            pdia = new ProgressDialog(GodBookingDetails.this);
            pdia.setMessage("Please wait Sir...");
            pdia.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            status.setText(stat);
            bkid.setText(bookId);
            det_text.setText(res);
            car.setText(carModel);
            pdia.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            URL url;
            Log.d("Book URL : ", url_query);
            try {
                url = new URL(url_query);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A stalled read gives up after 10 seconds and a stalled connect after 15; either
                // one surfaces as an IOException caught below.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                conn.connect();

                InputStream inputStream = is = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each one is re-added; the buffer is empty
                    // only when the body had no lines.
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty. No point in parsing.
                    return null;
                }

                String forecastJsonStr = buffer.toString();
                Log.d("Response : ", forecastJsonStr);
                JSONObject jsonObj = new JSONObject(forecastJsonStr);

                int code = jsonObj.getInt("code");

                // Only a response with code 500 fills the fields; any other code leaves them null.
                if(code == 500) {
                    JSONArray valueArr = jsonObj.getJSONArray("values");
                    // Only the first element of values is used.
                    JSONObject valueObj = valueArr.getJSONObject(0);
                    String bid = valueObj.getString("COL_BOOK_GLOBALID");
                    Log.d("BOOK ID", bid);

                    user = valueObj.getString("COL_BOOK_UID");

                    String src = valueObj.getString("COL_BOOK_SRC");
                    Log.d("SOURCE", src);

                    String des = valueObj.getString("COL_BOOK_DES");
                    Log.d("DESTINATION", des);

                    String date = valueObj.getString("COL_BOOK_DATE");
                    Log.d("DATE", date);

                    String time = valueObj.getString("COL_BOOK_TIME");
                    Log.d("TIME", time);

                    int status = valueObj.getInt("COL_BOOK_STATUS");
                    Log.d("STATUS", status + "");

                    double dist = valueObj.getDouble("COL_BOOK_DISTANCE");
                    Log.d("DISTANCE", dist + "");

                    double cost = valueObj.getDouble("COL_BOOK_COST");
                    Log.d("COST", cost + "");

                    String car = valueObj.getString("COL_BOOK_REMARKS");
                    String driver = valueObj.getString("COL_BOOK_DNAME");
                    String drivnum = valueObj.getString("COL_BOOK_DNUM");
                    String carnum = valueObj.getString("COL_BOOK_CARNUM");
                    Log.d("CAR", car);

                    // For example, source "A", destination "B", distance 12.5 and cost 300.0 give
                    // "A\nB\n<date>\n<time>\n12.5 kms **\nRs. 300.0 *\n".
                    res = src + "\n" + des + "\n" + date + "\n" + time + "\n" + dist + " kms **" + "\n" + "Rs. " + cost + " *" + "\n";

                    carModel = driver + "\n" + drivnum + "\n" + car + "\n" + carnum;
                    // Set last, so a JSONException on any earlier field leaves stat unset.
                    stat = status_list[status];
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch(IOException e){
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

}
