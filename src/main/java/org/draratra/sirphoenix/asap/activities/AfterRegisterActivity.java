/*
 * Finishes a sign-up. The rider types a name and phone, and a background task sends them to the
 * server's register call along with the email and password carried in the Intent. A success reply
 * logs the rider in by writing LoginStat and UserID to the MyPrefsFile preferences, then moves on
 * to BookARide. Any other reply leaves the screen open with a toast.
 */
package org.draratra.sirphoenix.asap.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.draratra.sirphoenix.asap.R;
import org.draratra.sirphoenix.asap.utils.Api;

public class AfterRegisterActivity extends AppCompatActivity {

    /**
     * LoginActivity and BookARide use the same preferences file name, so the keys written here are
     * the ones those screens read.
     */
    String MY_PREFS_NAME = "MyPrefsFile";
    EditText et_name, et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_register);
        et_name = (EditText) findViewById(R.id.input_name);
        et_phone = (EditText) findViewById(R.id.input_phone);

        Button reg = (Button) findViewById(R.id.reg);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task, and the task reads the text fields when it is
                // constructed here on the UI thread.
                new registerUser().execute();
            }
        });
    }

    // Registers the rider with the email and password that RegisterActivity checked.
    private class registerUser extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Built in the field initializer, so it captures the fields' text at tap time and
         * doInBackground touches no views. Every value is URL-encoded, so an email like a+b@x goes
         * out as a%2Bb%40x.
         */
        String url_query = "source=register&email=" + Uri.encode(getIntent().getStringExtra("Email"))
                + "&pass=" + Uri.encode(getIntent().getStringExtra("Password"))
                + "&name=" + Uri.encode(et_name.getText().toString())
                + "&phone=" + Uri.encode(et_phone.getText().toString());

        @Override
        protected JSONObject doInBackground(Void... params) {
            return Api.query(url_query);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            // A null reply, which is how Api.query reports a network or parse failure, takes this
            // branch. So does any code other than 500. Both show the same toast.
            if (jsonObj == null || jsonObj.optInt("code") != 500) {
                Toast.makeText(AfterRegisterActivity.this, "This email is already registered!", Toast.LENGTH_SHORT).show();
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            editor.putBoolean("LoginStat", true);
            // The first row of values carries the new user's id, which BookARide sends back as the
            // user parameter of each booking.
            editor.putString("UserID", jsonObj.optJSONArray("values").optJSONObject(0).optString("COL_USER_GLOBALID"));
            editor.apply();

            startActivity(new Intent(AfterRegisterActivity.this, BookARide.class));
            // Finishing removes this screen from the back stack, so Back from BookARide does not
            // return here.
            finish();
        }
    }
}
