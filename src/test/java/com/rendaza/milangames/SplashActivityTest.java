/*
 * Checks SplashActivity's start. On creation it writes defaults to its private preferences, and
 * only after the main looper runs 3 s does it open the next screen: SignInActivity with a "val"
 * extra, or Home when a userid is stored.
 */
package com.rendaza.milangames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void startStoresPlayerThenOpensSignInOrHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferences prefs = splash.getSharedPreferences("MilnGMMEsNSharePrfs", Context.MODE_PRIVATE);
        assertEquals("payerid123123", prefs.getString("player_id", null));
        assertEquals("0", prefs.getString("countdown", null));
        // Nothing starts before the delay runs.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("spalsh", next.getStringExtra("val"));

        // a stored player is kept, the countdown reset, and a stored user goes Home
        prefs.edit().putString("player_id", "p7").putString("countdown", "5").putString("userid", "7").apply();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("p7", prefs.getString("player_id", null));
        // A stored countdown of "5" is put back to "0", while the stored player_id stays.
        assertEquals("0", prefs.getString("countdown", null));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
