/*
 * Shows the signed-in user's past bookings as a list and opens a booking's details when a row is
 * tapped. onCreate reads the stored user id, appends it to the query URL and starts historymaker,
 * which fetches JSON off the main thread, fills the parallel display lists plus bookid, and sets
 * flag. onPostExecute then builds the RecyclerView from those lists or shows a toast. The lists
 * and flag are activity fields written only by doInBackground and read afterwards in
 * onPostExecute, an order AsyncTask guarantees.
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

public class History extends AppCompatActivity {
    int mPos;
    String uid;
    Button cancel,proceed;
    double cost;
    String journeyType, carModel, time, date, distance,src,des,timeweb,timetaken;
    long distValue;
    long epoch;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<String> mCarModelList=new ArrayList<>();
    private ArrayList<String> mCarRateList = new ArrayList<>();
    private ArrayList<String> mCarDiscList = new ArrayList<>();
    private ArrayList<String> mCarImgList = new ArrayList<>();
    private ArrayList<String> mCarOfferList = new ArrayList<>();
    private ArrayList<String> bookid = new ArrayList<>();
    private ArrayList<Double> rates = new ArrayList<>();
    private ArrayList<Double> inflrate = new ArrayList<>();
    private ArrayList <String> dummyList=new ArrayList<>();
    private ArrayList <String> dummyList2=new ArrayList<>();
    String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Indexed by each booking's numeric COL_BOOK_STATUS, so statuses 0 to 3 map to these labels;
     * for example 2 gives "Completed".
     */
    String[] status_list={"Cancelled","Active","Completed","Pending for approval"};
    String mBookId;
    /**
     * flag is set by doInBackground: true only when the response code was 500 and every row
     * parsed. It stays false when any request or parse step throws, which makes onPostExecute show
     * the not-found toast.
     */
    boolean flag=false,book=false;
    /**
     * historymaker appends uid to this, so the full request ends in the stored user id followed by
     * an empty bid parameter.
     */
    String url = Api.URL + "query.php?source=query&user=";
    String[] journey = {"One Way", "Return"};
    double distanceCalc=100.00;
    String finalResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences pref = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // Falls back to "USER001" when no UserID is stored. The trailing "&bid=" is kept inside
        // uid so historymaker can append uid directly to url.
        uid=pref.getString("UserID","USER001")+"&bid=";
        // Runs the fetch off the main thread; the list is only built once the fetch finishes.
        new historymaker().execute();
}



    @Override
    public void onBackPressed() {
        // Going back always leads to BookARide, and finish() removes this screen from the back
        // stack so it is not returned to.
        Intent i=new Intent(this,BookARide.class);
        startActivity(i);
        finish();
    }

    private class historymaker extends AsyncTask<Void, Void, Void> {


        String url_query;
        InputStream is;
        ProgressDialog pdia;

        public historymaker() {
            // Captures the URL at construction, so uid must already be set when the task is
            // created, as onCreate ensures.
            url_query = url + uid;
            }



        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request starts and dismissed at the end of
            // onPostExecute, whether or not history was found.
            pdia = new ProgressDialog(History.this);
            pdia.setMessage("Loading...");
            pdia.show();
            super.onPreExecute();
        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mRecyclerView = (RecyclerView) findViewById(R.id.rideListRecycler);
            mLayoutManager = new LinearLayoutManager(History.this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // flag was written by doInBackground, which AsyncTask always completes before this
            // method runs.
            if(flag) {
                mAdapter = new RideAdapter(mCarModelList, mCarRateList, mCarDiscList, mCarOfferList, mCarImgList);
                mRecyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(History.this, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Log.d("Clicked", "" + position);
                                mPos=position;
                                Intent i=new Intent(History.this,BookingDetails.class);
                                // bookid is filled in the same loop iteration as the display
                                // lists, so the tapped row's position indexes that row's own
                                // booking id.
                                i.putExtra("BookID",bookid.get(position));
                                startActivity(i);
                            }
                        })
                );
                mRecyclerView.setAdapter(mAdapter);
            }
            else{
                Toast.makeText(History.this,"History not found",Toast.LENGTH_SHORT).show();

            }
            pdia.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.d("Book URL : ", url_query);
            try {

                URL url = new URL(url_query);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Reads give up after 10 s and connecting after 15 s. A timeout surfaces as an
                // IOException, which is caught below.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = is = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // Joins lines with newlines; the JSON parser ignores the extra whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    return null;
                }
                String forecastJsonStr = buffer.toString();
                Log.d("Response : ", forecastJsonStr);
                JSONObject jsonObj = new JSONObject(forecastJsonStr);
                // Only a code of 500 is treated as having results; any other value leaves flag
                // false.
                if(jsonObj.getInt("code")==500) {
                    int count =jsonObj.getInt("count");
                    JSONArray valueArr = jsonObj.getJSONArray("values");
                    // Loops up to the server's count rather than the array length. Each row adds
                    // one entry to every list, so the lists stay aligned by index.
                    for (int i = 0; i < count; i++) {
                        JSONObject valueObj = valueArr.getJSONObject(i);
                        // The row title is the global id plus its status label; for example,
                        // status 1 appends " (Active)" to the id.
                        mCarModelList.add(valueObj.getString("COL_BOOK_GLOBALID")+" ("+status_list[valueObj.getInt("COL_BOOK_STATUS")]+")");
                        mCarRateList.add("Source : "+valueObj.getString("COL_BOOK_SRC"));
                        mCarDiscList.add("Destination : "+valueObj.getString("COL_BOOK_DES"));
                        mCarOfferList.add(valueObj.getString("COL_BOOK_DATE")+", "+valueObj.getString("COL_BOOK_TIME"));
                        bookid.add(valueObj.getString("COL_BOOK_GLOBALID"));
                    }
                    flag=true;
                }
                else{
                    flag=false;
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
                // is is assigned from getInputStream, so once a stream was obtained it is closed
                // on every path, including after parse errors.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Results travel through the activity fields, not through the return value.
            return null;
        }
    }
}
