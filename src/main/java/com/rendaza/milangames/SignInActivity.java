/*
 * Collects a new account's name, email, mobile number, password and four-digit M-Pin across the
 * pages of a ViewFlipper, then asks the server whether the mobile number can register. On creation
 * it fetches a WhatsApp contact number for the support row, and it prefills the fields when the
 * launching intent carries a mobile extra. The Next button checks the current page before moving
 * on, and the register button checks all fields and calls mobileCheck. A successful mobileCheck
 * response supplies an otp, which is forwarded to OtpActivity together with every entered value.
 * Shared fields such as whatsnubr, mobile and pass carry values between the listeners and the
 * network callbacks.
 */
package com.rendaza.milangames;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaza.milangames.Utility.APPApi;
import com.rendaza.milangames.Utility.ApiClient;
import com.rendaza.milangames.Utility.AppConstent;
import com.rendaza.milangames.Utility.GoogleProgressDialog;
import com.rendaza.milangames.Utility.NetworkCheck;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity {
    Button register, prev_Button, next_Button;
    RelativeLayout relative_mlnistremtka_layout;
    EditText mobile_no, password, name, email, pin;
    GoogleProgressDialog progressDialog;
    /**
     * Plain copies of the field texts, filled from intent extras or on register, and read again
     * when building the OtpActivity intent; whatsnubr stays null until the contact request
     * succeeds.
     */
    String mobile, pass, sname, semail, spin, whatsnubr, otp;
    TextView textwhatsnbr;
    RelativeLayout whatsapprt;
    APPApi appApi;
     ViewFlipper flipper;
    /**
     * Zero-based index of the visible flipper page; maxIndex 3 is the last position, where
     * register replaces Next, so the navigation logic works over four pages.
     */
    int currentIndex = 0;
    int maxIndex = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_app_screen);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        mobile_no = findViewById(R.id.phone);
        pin = findViewById(R.id.confirm_password);
        relative_mlnistremtka_layout = findViewById(R.id.relative_mlnistremtka_layout);
        password = findViewById(R.id.password);
        register = findViewById(R.id.btn_register);
        whatsapprt = findViewById(R.id.whatsapprt);
        textwhatsnbr = findViewById(R.id.textwhatsnbr);
        flipper = findViewById(R.id.vflp);
        prev_Button = findViewById(R.id.btn_prev);
        next_Button = findViewById(R.id.btn_next);
        appApi = ApiClient.getClient();
        // Called before the listeners are attached, but its result arrives asynchronously and
        // fills whatsnubr, so tapping the WhatsApp row does nothing until then.
        apigetcontactdetails();
        whatsapprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against the contact request not having answered yet or having returned an
                // empty number.
                if (whatsnubr != null && !whatsnubr.equals("")) {
                    whatappcall(whatsnubr);
                }

            }
        });

        // A non-empty mobile extra means earlier input is being passed back, so all five fields
        // are restored; the launch from SplashActivity passes only val and leaves them blank.
        mobile = getIntent().getStringExtra("mobile");
        if (mobile != null && !mobile.equals("")) {
            sname = getIntent().getStringExtra("name");
            semail = getIntent().getStringExtra("email");
            pass = getIntent().getStringExtra("password");
            spin = getIntent().getStringExtra("pin");
            name.setText(sname);
            email.setText(semail);
            pin.setText(spin);
            password.setText(pass);
            mobile_no.setText(mobile);

        }


        // Focuses the name field, which belongs to the first page, and asks for the soft keyboard
        // implicitly.
        name.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Values are re-read from the fields here rather than kept from earlier pages, so
                // edits made after flipping back are picked up.
                sname = name.getText().toString();
                semail = email.getText().toString();
                spin = pin.getText().toString();
                mobile = mobile_no.getText().toString();
                pass = password.getText().toString();

                // Checks run in page order and stop at the first failure, showing one snackbar;
                // email is not checked. Mobile needs at least 10 characters here, while Next needs
                // exactly 10. The M-Pin must be exactly 4 characters, e.g. "123" fails and "1234"
                // passes.
                if (sname.isEmpty()) {
                    barview("Enter Name");
                } else if (mobile.isEmpty()) {
                    barview("Enter Mobile no");
                } else if (mobile.length() < 10) {
                    barview("Not Valid");
                } else if (pass.isEmpty()) {
                    barview("Enter Password");
                } else if (spin.isEmpty()) {
                    barview("Enter M-Pin");
                } else if (spin.length() != 4) {
                    barview("M-Pin must be 4 digits long");
                } else {
                    name.setError(null);
                    email.setError(null);
                    mobile_no.setError(null);
                    password.setError(null);
                    pin.setError(null);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(relative_mlnistremtka_layout.getWindowToken(), 0);
                    // Only app_key and mobile are sent; the other values wait in fields until the
                    // server replies.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("app_key", AppConstent.APPKeyCode);
                    jsonObject.addProperty("mobile", mobile);
                    mobileCheck(jsonObject);
                }
            }
        });

        prev_Button.setOnClickListener(v -> {
            // The lower bound keeps the index from going negative; button visibility is recomputed
            // after the move.
            if (currentIndex > 0) {
                currentIndex--;
                flipper.showPrevious();
            }
            // On the first page there is nothing to go back to or submit, so prev and register are
            // both hidden.
            if(currentIndex==0){
                register.setVisibility(View.GONE);
                prev_Button.setVisibility(View.GONE);
            }
            else if(currentIndex==maxIndex){
                register.setVisibility(View.VISIBLE);
                prev_Button.setVisibility(View.VISIBLE);
                next_Button.setVisibility(View.GONE);
            }
            else{
                prev_Button.setVisibility(View.VISIBLE);
                next_Button.setVisibility(View.VISIBLE);
                register.setVisibility(View.GONE);
            }
        });

        next_Button.setOnClickListener(v -> {
            // Each page has its own gate: name non-empty on page 0, mobile exactly 10 characters
            // on page 1, password non-empty on page 2. A failing gate shows a toast and leaves
            // currentIndex unchanged, and page 3 is never advanced past.
            if (currentIndex < maxIndex) {
                if(currentIndex==0){
                    if (!name.getText().toString().equals("")){
                        currentIndex++;
                        flipper.showNext();
                    }
                    else{
                        Toast.makeText(this, "Enter name to proceed.", Toast.LENGTH_SHORT).show();
                    }
                }
                else if(currentIndex==1){
                    if (!mobile_no.getText().toString().equals("")){
                        if(mobile_no.getText().toString().length()==10) {
                            currentIndex++;
                            flipper.showNext();
                        }
                        else{
                            Toast.makeText(this, "Please Enter valid phone number", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(this, "Enter mobile number to proceed.", Toast.LENGTH_SHORT).show();
                    }
                }
                else if(currentIndex==2){
                    if(!password.getText().toString().equals("")) {
                        currentIndex++;
                        flipper.showNext();
                    }
                    else{
                        Toast.makeText(this, "Enter password number to proceed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Visibility is recomputed even when the gate failed; e.g. from index 2 with a
            // password entered the index becomes 3, so Next hides while register and prev show.
            if(currentIndex==0){
                register.setVisibility(View.GONE);
                prev_Button.setVisibility(View.GONE);
            }
            else if(currentIndex==maxIndex){
                register.setVisibility(View.VISIBLE);
                prev_Button.setVisibility(View.VISIBLE);
                next_Button.setVisibility(View.GONE);
            }
            else{
                prev_Button.setVisibility(View.VISIBLE);
                next_Button.setVisibility(View.VISIBLE);
                register.setVisibility(View.GONE);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(relative_mlnistremtka_layout.getWindowToken(), 0);
    }

    /**
     * Shows message as a long snackbar anchored to the root layout with a dark background; used
     * for both validation and network messages.
     */
    public void barview(String message) {
        Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
        snackbar.show();
    }

    /**
     * The progress dialog is shown first, so every branch below, including the offline one,
     * dismisses it.
     */
    private void mobileCheck(JsonObject jsonObject) {
        setProgressDialog();
        if (NetworkCheck.isConnected(this)) {
            Call<JsonObject> call = ApiClient.getClient().checkMobile(jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Dismissed before any branching, so both the error paths and the success
                    // hand-off leave no dialog showing.
                    progressDialog.dismiss();
                    if (!response.isSuccessful()) {
                        // HTTP 500 maps to the internalserver string; any other unsuccessful code
                        // shows the error404 string.
                        barview(getString(response.code() == 500 ? R.string.internalserver : R.string.error404));
                        return;
                    }

                    JSONObject object = null;
                    try {
                        // Gson re-serialises the body and org.json parses it so that getString can
                        // be used. A missing key throws JSONException, which is only printed,
                        // leaving the user on this screen with no message.
                        object = new JSONObject(new Gson().toJson(response.body()));

                        Log.e("object", "    " + object);
                        // status is compared as the strings "true" and "false"; any other value
                        // produces no visible result.
                        if (object.getString("status").equals("true")) {
                            otp = object.getString("otp");
                            Intent intent = new Intent(SignInActivity.this, OtpActivity.class);
                            // The password travels under the key pass, not password, so the
                            // receiving activity must use these exact keys.
                            intent.putExtra("otp", otp);
                            intent.putExtra("name", sname);
                            intent.putExtra("email", semail);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("pass", pass);
                            intent.putExtra("pin", spin);
                            startActivity(intent);
                            // finish removes this screen from the back stack once OtpActivity is
                            // started.
                            finish();
                        } else if (object.getString("status").equals("false")) {
                            barview(object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressDialog.dismiss();
                    // Transport failures show the throwable's message directly.
                    barview(t.getMessage());
                }
            });
        } else {
            progressDialog.dismiss();
            barview("Network not connected. Try again...!");
        }
    }

    private void setProgressDialog() {
        // A new dialog is created on each call and stored in the field that the callbacks dismiss.
        progressDialog = new GoogleProgressDialog(this);
        progressDialog.show();
    }

    public void apigetcontactdetails() {
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", "0");
        Call<JsonObject> call1 = appApi.apigetcontactdetails(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        // On status "true" the number is stored for the click handler and
                        // displayed; otherwise the server's msg is shown in a red snackbar.
                        if (jsob.getString("status").equals("true")) {
                            whatsnubr = jsob.getString("whatsapp_no");
                            textwhatsnbr.setText(whatsnubr);
                        } else {
                            Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                            snackbar.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 500) {
                    Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, R.string.internalserver, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, R.string.error404, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                snackbar.show();
            }
        });
    }

    public void whatappcall(String whatsapp_no) {
        // The number is appended to the api.whatsapp.com send link without encoding.
        String url = "https://api.whatsapp.com/send?phone=" + whatsapp_no;
        try {
            PackageManager pm = getPackageManager();
            // The package lookup only checks that WhatsApp is installed and its result is
            // discarded; NameNotFoundException shows the toast instead of opening the link.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
    /**
     * The View parameter matches the signature of a layout onClick handler; it opens
     * LoginAppActivity and closes this screen.
     */
    public  void AlreadyRegistered(View view) {
        Intent intent = new Intent(this, LoginAppActivity.class);
        startActivity(intent);
        finish();
    }
}
