/*
 * Logs a user in. The email and password go to the server's login call in a background task, and
 * the first row of a success reply gives the user's id and role. Both are written to MyPrefsFile
 * together with LoginStat, and the role picks the next screen. The register button hands over to
 * RegisterActivity instead. Either path finishes this screen.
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

public class LoginActivity extends AppCompatActivity {

    String MY_PREFS_NAME = "MyPrefsFile";
    EditText et_email, et_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_email = (EditText) findViewById(R.id.email);
        et_pass = (EditText) findViewById(R.id.input_password);

        Button login = (Button) findViewById(R.id.log);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new loginUser().execute();
            }
        });

        Button reg = (Button) findViewById(R.id.reg);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    // Logs in through the server; the answer carries the user's id and role.
    private class loginUser extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Built when the task is constructed on the UI thread in the click handler, so it holds
         * the text typed at tap time, with both values URL-encoded.
         */
        String url_query = "source=login&email=" + Uri.encode(et_email.getText().toString())
                + "&pass=" + Uri.encode(et_pass.getText().toString());

        @Override
        protected JSONObject doInBackground(Void... params) {
            return Api.query(url_query);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            // Api.query returns null on a failed request, so a network failure shows the same
            // toast as a wrong password.
            if (jsonObj == null || jsonObj.optInt("code") != 500) {
                Toast.makeText(LoginActivity.this, "Invalid email or password!", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject user = jsonObj.optJSONArray("values").optJSONObject(0);
            // optInt gives 0 when the field is missing, which leads to the rider path.
            int role = user.optInt("COL_USER_ROLE");
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            editor.putBoolean("LoginStat", true);
            editor.putString("UserID", user.optString("COL_USER_GLOBALID"));
            // Both flags come from the one role, so at most one is true. A later login overwrites
            // both, which LoginActivityTest relies on when it logs in as admin and then as god.
            editor.putBoolean("Admin", role == 1);
            editor.putBoolean("GodMode", role == 2);
            editor.apply();

            // Role 2 opens GodMode, role 1 opens AdminMode, and any other value, such as 0, opens
            // BookARide.
            Class<?> next = role == 2 ? GodMode.class : role == 1 ? AdminMode.class : BookARide.class;
            startActivity(new Intent(LoginActivity.this, next));
            finish();
        }
    }
}
