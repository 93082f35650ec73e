/*
 * Robolectric tests of SignInActivity, run against a local HTTP server process launched from
 * stubs/BackendStub.java on port 8765. That server is given the app key, a WhatsApp number and one
 * registered mobile number. Each test starts a server first if none is running, and the class
 * stops it at the end. The helpers work together: idleUntil pumps the main looper while network
 * replies arrive, shown waits for text to appear, open waits for the contact details, and fill
 * walks the sign-up pages before it sets the form's values.
 */
package com.rendaza.milangames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.rendaza.milangames.Utility.AppConstent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    /**
     * These are passed to the server as arguments: contact_details answers with WHATSAPP_NO, and
     * check_mobile answers "already registered" for REGISTERED.
     */
    static final String WHATSAPP_NO = "919812345678", REGISTERED = "9811111111";
    /**
     * This is static because JUnit makes a new test instance for each test, so one process can
     * outlive a single test.
     */
    static Process server;

    // The stand-in server of stubs/, started as the README does, where ApiClient points
    @Before
    public void startServer() throws Exception {
        // A running server is reused. After serverStoppedShowsServerError destroys it, isAlive is
        // false, so the next test launches a new one.
        if (server != null && server.isAlive()) return;
        // This runs the same JVM's java in single-file source mode. The server's output goes to
        // target/stub.log, a path relative to the working directory.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BackendStub.java",
                AppConstent.APPKeyCode, WHATSAPP_NO, REGISTERED).redirectOutput(new File("target/stub.log")).start();
        // The loop polls the port up to 300 times, 100 ms apart, so for about 30 s, and returns at
        // the first connection that succeeds. If the port never opens, the method still returns,
        // and the later asserts are what fail.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * serverStoppedShowsServerError also calls this directly. waitFor blocks until the process
     * exits, so the next startServer does not overlap the old process on port 8765.
     */
    @AfterClass
    public static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    /**
     * The condition is checked before each round, so a condition that is already true costs
     * nothing. Each round sleeps 50 ms of real time, which lets background HTTP work progress, and
     * then runs 50 ms of main-looper tasks. After 200 rounds (about 10 s or more) it gives up
     * without failing.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    // The views on screen that show this text, once they do
    static ArrayList<View> shown(SignInActivity activity, String text) throws InterruptedException {
        ArrayList<View> views = new ArrayList<>();
        idleUntil(() -> {
            // findViewsWithText adds any matches to the list, so the first non-empty result ends
            // the wait.
            activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            return !views.isEmpty();
        });
        // The failure message is the text that was searched for.
        assertFalse(text, views.isEmpty());
        // a snackbar shown while another is up may be lost to the GC (its manager holds it weakly): let it time out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return views;
    }

    static SignInActivity open(Intent intent) throws InterruptedException {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        // A non-null whatsnubr marks that the contact-details reply has been handled, so the tests
        // below do not race that request.
        idleUntil(() -> activity.whatsnubr != null);
        return activity;
    }

    // Walks the sign-up steps as a user does, then sets the form's values (no view holds focus)
    static void fill(SignInActivity activity, String name, String mobile, String password, String pin) {
        // Each Next click checks its page, so the first three pages get fixed valid values, ending
        // on page 3 where register is shown. The given values, which may be empty or invalid, then
        // overwrite the fields, so the register checks see them.
        activity.name.setText("Asha");
        activity.next_Button.performClick();
        activity.mobile_no.setText("9876543210");
        activity.next_Button.performClick();
        activity.password.setText("secret");
        activity.next_Button.performClick();
        activity.name.setText(name);
        activity.email.setText("a@b.in");
        activity.mobile_no.setText(mobile);
        activity.password.setText(password);
        activity.pin.setText(pin);
    }

    @Test
    public void supportContactShowsServerNumber() throws Exception {
        // The number shown must be the one the server was started with.
        assertEquals(WHATSAPP_NO, open(null).textwhatsnbr.getText().toString());
    }

    @Test
    public void serverStoppedShowsServerError() throws Exception {
        // The activity is built right after the server stops, so its contact-details request
        // fails. The next test's startServer launches a new server.
        stopServer();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        shown(activity, activity.getString(R.string.serverError));
    }

    @Test
    public void whatsAppOpensChatOnlyWhenInstalled() throws Exception {
        SignInActivity activity = open(null);
        // No com.whatsapp package is installed yet, so the click only shows a toast. Installing
        // the PackageInfo in the shadow package manager makes the second click open a chat link
        // built from WHATSAPP_NO.
        activity.whatsapprt.performClick();
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        activity.whatsapprt.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=" + WHATSAPP_NO, chat.getDataString());
    }

    @Test
    public void signUpStepsMoveOnOnlyWhenPageIsRight() throws Exception {
        SignInActivity activity = open(null);
        // Trace: empty name gives a toast; a name moves to page 1; an empty mobile and the 5-digit
        // "98765" are refused; 10 digits move to page 2.
        activity.next_Button.performClick();
        assertEquals("Enter name to proceed.", ShadowToast.getTextOfLatestToast());
        activity.name.setText("Asha");
        activity.next_Button.performClick();
        assertEquals(View.VISIBLE, activity.prev_Button.getVisibility());
        activity.next_Button.performClick();
        assertEquals("Enter mobile number to proceed.", ShadowToast.getTextOfLatestToast());
        activity.mobile_no.setText("98765");
        activity.next_Button.performClick();
        assertEquals("Please Enter valid phone number", ShadowToast.getTextOfLatestToast());
        activity.mobile_no.setText("9876543210");
        activity.next_Button.performClick();
        // This click is on page 2 with the password still empty, so the flipper stays on child 2.
        activity.next_Button.performClick();
        assertEquals("Enter password number to proceed.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.flipper.getDisplayedChild());
        activity.password.setText("secret");
        activity.next_Button.performClick();
        assertEquals(3, activity.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, activity.register.getVisibility());
        assertEquals(View.GONE, activity.next_Button.getVisibility());

        // One step back hides register again. Two more steps reach page 0, where prev is hidden.
        activity.prev_Button.performClick();
        assertEquals(View.GONE, activity.register.getVisibility());
        activity.prev_Button.performClick();
        activity.prev_Button.performClick();
        assertEquals(0, activity.flipper.getDisplayedChild());
        assertEquals(View.GONE, activity.prev_Button.getVisibility());
    }

    @Test
    public void registerNewNumberOpensOtpWithServerOtp() throws Exception {
        SignInActivity activity = open(null);
        fill(activity, "Asha", "9876543210", "secret", "1234");
        activity.register.performClick();
        // The progress dialog is up as soon as register is clicked, and the wait lasts until the
        // check_mobile reply finishes the activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(activity::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent otp = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        // The server draws the OTP at random between 1000 and 9999, so only its four-digit form is
        // checked.
        assertTrue(otp.getStringExtra("otp").matches("\\d{4}"));
        // The password travels under the key "pass" here, while the prefill extras use "password".
        assertEquals("Asha a@b.in 9876543210 secret 1234", otp.getStringExtra("name") + " " + otp.getStringExtra("email")
                + " " + otp.getStringExtra("mobile") + " " + otp.getStringExtra("pass") + " " + otp.getStringExtra("pin"));
    }

    @Test
    public void registerChecksFormInOrder() throws Exception {
        SignInActivity activity = open(null);
        // Each row holds the name, mobile, password and pin, then the expected message. Each row
        // makes valid every field before the one it tests, so only the first check that fails
        // shows. For example, row three's "98765" gives "Not Valid", and row six's 3-digit pin
        // "123" gives the length message.
        String[][] steps = {{"", "", "", "", "Enter Name"}, {"Asha", "", "", "", "Enter Mobile no"},
                {"Asha", "98765", "", "", "Not Valid"}, {"Asha", "9876543210", "", "", "Enter Password"},
                {"Asha", "9876543210", "secret", "", "Enter M-Pin"}, {"Asha", "9876543210", "secret", "123", "M-Pin must be 4 digits long"}};
        for (String[] step : steps) {
            fill(activity, step[0], step[1], step[2], step[3]);
            activity.register.performClick();
            shown(activity, step[4]);
        }
    }

    @Test
    public void registerWithoutNetworkSendsNothing() throws Exception {
        SignInActivity activity = open(null);
        // With no active NetworkInfo, NetworkCheck.isConnected returns false, so register must
        // stop before showing a dialog or starting an activity.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(activity, "Asha", "9876543210", "secret", "1234");
        activity.register.performClick();
        shown(activity, "Network not connected. Try again...!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerRegisteredNumberShowsServerMsg() throws Exception {
        SignInActivity activity = open(null);
        // This number is in the server's registered set, so the server's msg is what appears.
        fill(activity, "Asha", REGISTERED, "secret", "1234");
        activity.register.performClick();
        shown(activity, "Mobile no already registered");
    }

    @Test
    public void prefillShowsExtras() throws Exception {
        // The prefill reads the extras mobile, name, email, password and pin.
        SignInActivity activity = open(new Intent().putExtra("mobile", "9876543210").putExtra("name", "Asha")
                .putExtra("email", "a@b.in").putExtra("password", "secret").putExtra("pin", "1234"));
        assertEquals("Asha a@b.in 9876543210 secret 1234", activity.name.getText() + " " + activity.email.getText()
                + " " + activity.mobile_no.getText() + " " + activity.password.getText() + " " + activity.pin.getText());
    }

    @Test
    public void alreadyRegisteredOpensLogin() throws Exception {
        SignInActivity activity = open(null);
        // The link is found by its text "Log in" and clicked like a user would, which must start
        // LoginAppActivity and finish this screen.
        shown(activity, "Log in").get(0).performClick();
        assertEquals(LoginAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
