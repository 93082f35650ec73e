package com.rendaza.milangames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// Starts the app under Robolectric, its host here: the launcher SplashActivity, then the screen it opens.
// Not a test (mvn test leaves it out); run it as the README says, with the stand-in server up.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // SplashActivity starts the next screen only after its delay, which 3 s of looper time
        // covers.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getShortClassName());
        // Splash's own intent passes its extras on, as a real launch would.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        // Waits for the contact_details reply. With no server up, it gives up after about 10 s.
        SignInActivityTest.idleUntil(() -> signIn.whatsnubr != null);
        System.out.println("WhatsApp support: " + signIn.textwhatsnbr.getText());
    }
}
