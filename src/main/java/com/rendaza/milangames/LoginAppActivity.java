/*
 * An AppCompatActivity subclass with an empty body; the sign-in tests expect the Log in link to
 * start it.
 */
package com.rendaza.milangames;

import androidx.appcompat.app.AppCompatActivity;

public class LoginAppActivity extends AppCompatActivity {
}
