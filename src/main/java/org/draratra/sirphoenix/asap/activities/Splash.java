/*
 * Shows the splash layout for two seconds on a background thread, then reads three stored booleans
 * from the private preferences file and opens the next screen. With no login recorded it opens the
 * login screen. Otherwise it opens the god or admin screen as flagged, or the ride-booking screen
 * when neither flag is set. The splash finishes after each launch so it is not left behind.
 */
package org.draratra.sirphoenix.asap.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.draratra.sirphoenix.asap.R;

public class Splash extends AppCompatActivity {

    private String MY_PREFS_NAME = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        // The two-second wait runs off the main thread so the splash layout can draw and stay
        // responsive meanwhile.
        Thread timer = new Thread(){
            public  void run(){
                try{
                    sleep(2000);
                } catch (InterruptedException e){
                    e.printStackTrace();
                } finally {

                    // Because this sits in finally, navigation happens even if the sleep is
                    // interrupted; each flag defaults to false when absent, so a fresh install
                    // goes to login.
                    SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                    boolean is_login = prefs.getBoolean("LoginStat", false);
                    boolean is_god = prefs.getBoolean("GodMode", false);
                    boolean is_admin = prefs.getBoolean("Admin", false);
                    Intent intent;
                    boolean navAct = false;
                    if(is_login)
                    {
                        if(is_god)
                        {
                            navAct = true;
                            intent = new Intent(Splash.this, GodMode.class);
                            startActivity(intent);
                            finish();
                        }
                        if (is_admin)
                        {
                            navAct = true;
                            intent = new Intent(Splash.this, AdminMode.class);
                            startActivity(intent);
                            finish();
                        }

                        // navAct records whether a role screen was opened, so the booking screen
                        // is the fallback only for logged-in users with neither flag.
                        if(!navAct)
                        {
                            intent = new Intent(Splash.this, BookARide.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    else
                    {
                        intent = new Intent(Splash.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }


                }
            }
        };

        timer.start();
    }
}
