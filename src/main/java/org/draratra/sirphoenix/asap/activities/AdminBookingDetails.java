/*
 * Shows one booking to an admin: it reads a booking id from the launching intent, fetches that
 * booking over HTTP in a background task, and fills four text views from the parsed reply. The
 * task writes its results into the activity fields res, carModel, stat and user on the worker
 * thread, and onPostExecute then copies them to the views on the UI thread. The button with id
 * home forwards user, bookId and stat to ApproveBooking, so it carries real values only after a
 * fetch has succeeded. A second task sends a cancel request for the same id and closes the screen.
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

public class AdminBookingDetails extends AppCompatActivity {
    ModTextView det_text, bkid, status, car;
    /**
     * The booking id is appended straight after "bid=", and the user parameter is always sent
     * empty.
     */
    String url = Api.URL + "query.php?source=query&user=&bid=";
    Button cancel;
    /**
     * The numeric status from the server picks an entry by index, so it is expected to lie in 0 to
     * 3; for example, 2 shows "Completed".
     */
    String[] status_list = {"Cancelled", "Active", "Completed", "Pending for approval. We shall confirm your booking shortly."};
    /**
     * These are written by the background task and read by onPostExecute and the click handler,
     * and they stay null until a fetch succeeds.
     */
    String bookId, res, carModel, stat, user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adminbooking_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        det_text = (ModTextView) findViewById(R.id.body_detail);
        bkid = (ModTextView) findViewById(R.id.title_head);
        status = (ModTextView) findViewById(R.id.status);
        car = (ModTextView) findViewById(R.id.car_detail);


        // AdminMode supplies this id from the row the admin tapped.
        bookId = getIntent().getStringExtra("BookID");

        // The task must be created after bookId is set, because its url_query field is built from
        // bookId when the task is constructed.
        new bookingDetail().execute();

        // If pressed before the fetch has filled them, user and stat are passed as null extras.
        Button cancel = (Button) findViewById(R.id.home);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdminBookingDetails.this, ApproveBooking.class);
                i.putExtra("UID",user);
                i.putExtra("BKID",bookId);
                i.putExtra("STAT",stat);
                startActivity(i);
                finish();
            }
        });

        // Calling finish after starting AdminMode keeps this screen off the back stack.
        Button home = (Button) findViewById(R.id.fab);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdminBookingDetails.this, AdminMode.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Does a GET for one booking, parses the first element of "values", and formats it into
     * display strings that onPostExecute shows.
     */
    private class bookingDetail extends AsyncTask<Void, Void, Void> {
        /**
         * This is evaluated once at construction, so later changes to bookId do not affect this
         * task.
         */
        String url_query = url + bookId;

        ProgressDialog pdia;
        InputStream is;

        @Override
        protected void onPreExecute() {
            // The dialog belongs to this task and is dismissed at the end of onPostExecute.
            pdia = new ProgressDialog(AdminBookingDetails.this);
            pdia.setMessage("Loading...");
            pdia.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The views get whatever the fields hold, which is null if the request, the parse or
            // the code check failed.
            status.setText(stat);
            bkid.setText(bookId);
            det_text.setText(res);
            car.setText(carModel);
            pdia.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Log.d("Book URL : ", url_query);
            try {
                URL url = new URL(url_query);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                // Assigning to the field lets the finally block close the stream even when reading
                // or parsing throws.
                InputStream inputStream = is = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so a newline is added back after each
                        // line.
                        buffer.append(line + "\n");
                    }

                    // An empty body skips parsing and leaves every field unchanged.
                    if (buffer.length() != 0) {
                        String forecastJsonStr = buffer.toString();
                        Log.d("Response : ", forecastJsonStr);

                        JSONObject jsonObj = new JSONObject(forecastJsonStr);

                        final int code = jsonObj.getInt("code");
                        // Only a code of 500 leads to the fields being filled, and any other code
                        // leaves them as they were.
                        if (code == 500) {


                            JSONArray valueArr = jsonObj.getJSONArray("values");
                            JSONObject valueObj = valueArr.getJSONObject(0);


                            String bid = valueObj.getString("COL_BOOK_GLOBALID");
                            Log.d("BOOK ID", bid);

                            // Kept in a field so the approve button can pass it on.
                            user = valueObj.getString("COL_BOOK_UID");
                            String src = valueObj.getString("COL_BOOK_SRC");
                            Log.d("SOURCE", src);
                            String des = valueObj.getString("COL_BOOK_DES");
                            Log.d("DESTINATION", des);
                            String date = valueObj.getString("COL_BOOK_DATE");
                            Log.d("DATE", date);
                            String time = valueObj.getString("COL_BOOK_TIME");
                            Log.d("TIME", time);
                            // This local shadows the status view field inside this block, and the
                            // view itself is only touched in onPostExecute.
                            int status = valueObj.getInt("COL_BOOK_STATUS");
                            Log.d("STATUS", status + "");

                            double dist = valueObj.getDouble("COL_BOOK_DISTANCE");
                            Log.d("DISTANCE", dist + "");

                            double cost = valueObj.getDouble("COL_BOOK_COST");
                            Log.d("COST", cost + "");

                            // The remarks column supplies the car text, and this local shadows the
                            // car view field.
                            String car = valueObj.getString("COL_BOOK_REMARKS");
                            String driver = valueObj.getString("COL_BOOK_DNAME");
                            String drivnum = valueObj.getString("COL_BOOK_DNUM");
                            String carnum = valueObj.getString("COL_BOOK_CARNUM");

                            Log.d("CAR", car);

                            // For example, src "A", des "B", dist 12.5 and cost 300 give
                            // "A\nB\n<date>\n<time>\n12.5 kms **\nRs. 300.0 *\n", because
                            // concatenating a double prints it in Java's default form.
                            res = src + "\n" + des + "\n" + date + "\n" + time + "\n" + dist + " kms **\nRs. " + cost + " *\n";
                            carModel = driver + "\n" + drivnum + "\n" + car + "\n" + carnum;
                            // The status lookup comes last, so an index outside 0 to 3 throws only
                            // after res, carModel and user are already set.
                            stat = status_list[status];


                        }


                    }

                }


            } catch (MalformedURLException e) {
                // Every failure is only logged, and onPostExecute still runs with the fields as
                // they stand.
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // is is null if the connection failed before the input stream was obtained.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Sends a cancel GET for bookId and only checks that the reply parses as JSON, then shows a
     * toast and closes the screen.
     */
    class cancelBooking extends AsyncTask<Void, Void, Void> {
        /**
         * Like the detail task, this captures bookId when the task is constructed.
         */
        String url_query = Api.URL + "query.php?source=cancel&id=" + bookId;

        ProgressDialog pdia;
        InputStream is;

        @Override
        protected void onPreExecute() {
            pdia = new ProgressDialog(AdminBookingDetails.this);
            pdia.setMessage("Cancelling...");
            pdia.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The toast and finish run whatever the request's outcome, because doInBackground
            // catches and logs every error.
            Toast.makeText(AdminBookingDetails.this,"Cancelled Booking",Toast.LENGTH_SHORT).show();
            // finish does not stop this method, so the dialog is still dismissed on the next line.
            finish();

            pdia.dismiss();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Log.d("Book URL : ", url_query);
            try {
                URL url = new URL(url_query);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                // Stored in the field for the same reason as in the detail task, so finally can
                // close it.
                InputStream inputStream = is = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }

                    if (buffer.length() != 0) {
                        String forecastJsonStr = buffer.toString();
                        Log.d("Response : ", forecastJsonStr);

                        // Parsed only to check that the response is valid JSON
                        new JSONObject(forecastJsonStr);
                    }

                }


            } catch (MalformedURLException e) {
                // Errors are logged only, so the user still sees "Cancelled Booking".
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

}
