/*
 * Lists bookings for an admin: a background task fetches all bookings from resp_booking.php and
 * keeps only those with status 3, which the status table labels "Pending for approval". It shows
 * them in a RecyclerView through parallel lists, one entry per kept booking in each list. Tapping
 * a row opens AdminBookingDetails with that row's booking id. The logout menu item clears the
 * login flags in shared preferences and returns to LoginActivity.
 */
package org.draratra.sirphoenix.asap.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.draratra.sirphoenix.asap.R;
import org.draratra.sirphoenix.asap.utils.Api;
import org.draratra.sirphoenix.asap.adapters.RecyclerItemClickListener;
import org.draratra.sirphoenix.asap.adapters.RideAdapter;

public class AdminMode extends AppCompatActivity {

    /**
     * These lists and bookid are filled in step, so index i in each refers to the same booking and
     * to adapter row i.
     */
    private ArrayList<String> mCarModelList = new ArrayList<>();
    private ArrayList<String> mCarRateList = new ArrayList<>();
    private ArrayList<String> mCarDiscList = new ArrayList<>();
    private ArrayList<String> mCarImgList = new ArrayList<>();
    private ArrayList<String> mCarOfferList = new ArrayList<>();
    /**
     * A click position indexes this list, which relies on it being filled in the same order as the
     * display lists.
     */
    private ArrayList<String> bookid = new ArrayList<>();
    private ArrayList<Double> rates = new ArrayList<>();
    private ArrayList<Double> inflrate = new ArrayList<>();

    private ArrayList<String> dummyList = new ArrayList<>();
    private ArrayList<String> dummyList2 = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Indexed by the server's numeric status; only index 3 is reached, because of the filter in
     * doInBackground.
     */
    String[] status_list = {"Cancelled", "Active", "Completed", "Pending for approval"};

    Button proceed, cancel;
    String src, des, date, time, timetaken, distance, uid, finalResp, carModel,
            timeweb, journeyType, mBookId;
    double cost;
    long epoch;
    int mPos;
    boolean flag = false, book = false;
    long distValue;
    String url = Api.URL + "resp_booking.php";
    String[] journey = {"One Way", "Return"};
    double distanceCalc = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_god);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        // Each onCreate starts one fetch, and the lists are only filled by that task.
        new historymaker().execute();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.book_admin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {

            // All three flags are cleared together, and apply saves them asynchronously.
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            editor.putBoolean("LoginStat", false);
            editor.putBoolean("Admin",false);
            editor.putBoolean("GodMode",false);
            editor.apply();

            // Finishing removes the admin list from the back stack, so Back cannot return to it
            // after logout.
            Intent i = new Intent(AdminMode.this, LoginActivity.class);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class historymaker extends AsyncTask<Void, Void, Void> {
        String url_query = url;


        ProgressDialog pdia;
        InputStream is;

        @Override
        protected void onPreExecute() {
            pdia = new ProgressDialog(AdminMode.this);
            pdia.setMessage("Loading...");
            pdia.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The RecyclerView is set up here on the UI thread, after the data has loaded.
            mRecyclerView = (RecyclerView) findViewById(R.id.rideListRecycler);
            mLayoutManager = new LinearLayoutManager(AdminMode.this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // flag is true only when the server reported success 1, even if no booking passed the
            // filter; in that case the list is empty and no toast appears.
            if (flag) {
                //Setting adapter
                mAdapter = new RideAdapter(mCarModelList, mCarRateList, mCarDiscList, mCarOfferList, mCarImgList);

                mRecyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(AdminMode.this, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Log.d("Clicked", position + "");
                                mPos = position;

                                Intent i = new Intent(AdminMode.this, AdminBookingDetails.class);
                                // For example, if the server returns statuses [1, 3, 0], only the
                                // second booking is kept, so row 0 maps to bookid.get(0), which is
                                // that booking's id.
                                i.putExtra("BookID",bookid.get(position));

                                startActivity(i);


                            }
                        })
                );

                mRecyclerView.setAdapter(mAdapter);
            } else
                Toast.makeText(AdminMode.this, "History not found", Toast.LENGTH_SHORT).show();


            // The dialog is dismissed in both branches.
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

                // Stored in the field so finally can close it after any exception.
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

                        JSONObject jsonObj = new JSONObject(forecastJsonStr);

                        // Unlike the detail screen, this endpoint signals success with a "success"
                        // value of 1.
                        final int code = jsonObj.getInt("success");
                        if (code == 1) {


                            JSONArray valueArr = jsonObj.getJSONArray("values");
                            for (int i = 0; i < valueArr.length(); i++) {
                                JSONObject valueObj = valueArr.getJSONObject(i);

                                // Only bookings with status 3 are shown.
                                if (valueObj.getInt("COL_BOOK_STATUS") == 3) {
                                    // The row title reads "<id> (Pending for approval)".
                                    mCarModelList.add(valueObj.getString("COL_BOOK_GLOBALID") + " (" + status_list[valueObj.getInt("COL_BOOK_STATUS")] + ")");
                                    mCarRateList.add("Source : " + valueObj.getString("COL_BOOK_SRC"));
                                    mCarDiscList.add("Destination : " + valueObj.getString("COL_BOOK_DES"));
                                    mCarOfferList.add(valueObj.getString("COL_BOOK_DATE") + ", " + valueObj.getString("COL_BOOK_TIME"));
                                    bookid.add(valueObj.getString("COL_BOOK_GLOBALID"));
                                }



                            }

                            // This is set only after the whole loop finishes, so a JSONException
                            // partway through leaves flag false, and the partly filled lists are
                            // not shown.
                            flag = true;


                        } else {
                            flag = false;
                        }

                    }

                }


            } catch (MalformedURLException e) {
                // Any failure leaves flag false, so onPostExecute shows "History not found".
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // is is null when the connection failed before a stream was opened.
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
