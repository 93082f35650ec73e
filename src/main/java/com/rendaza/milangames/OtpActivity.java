/*
 * An empty AppCompatActivity subclass; the registration test expects it started with the OTP and
 * the form's values as extras.
 */
package com.rendaza.milangames;

import androidx.appcompat.app.AppCompatActivity;

public class OtpActivity extends AppCompatActivity {
}
