/*
 * Shows a splash layout for three seconds, then opens Home when a userid is stored in the shared
 * preferences, or SignInActivity otherwise. Before the wait it writes a player_id on first launch
 * and resets countdown to "0" on every launch.
 */
package com.rendaza.milangames;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    String userid, player_id, pinenter = "";
    SharedPreferences prefs;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        prefs = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE);
        userid = prefs.getString("userid", null);
        player_id = prefs.getString("player_id", null);
        pinenter = prefs.getString("pinenter", null);

        // A missing player_id is given a fixed value; both branches write countdown "0", so it is
        // reset on each start.
        if (prefs.getString("player_id", null) == null) {
            player_id = "payerid123123";
            SharedPreferences.Editor editor = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE).edit();
            editor.putString("player_id", player_id);
            editor.putString("countdown", "0");

            editor.apply();

        } else {
            SharedPreferences.Editor editor = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE).edit();
            editor.putString("countdown", "0");
            editor.apply();

        }


        handler = new Handler();
        // Uses the userid read before the delay, so a value stored during the 3000 ms wait is not
        // seen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (userid != null) {
                    Intent i = new Intent(SplashActivity.this, Home.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
                    intent.putExtra("val","spalsh");
                    startActivity(intent);
                    finish();
                }
            }

        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all pending callbacks stops the delayed navigation when the splash is destroyed
        // before the 3 seconds pass.
        handler.removeCallbacksAndMessages(null);
    }
}
