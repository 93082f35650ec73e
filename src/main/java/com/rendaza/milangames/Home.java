/*
 * Declares Home as an AppCompatActivity subclass with no members of its own.
 */
package com.rendaza.milangames;

import androidx.appcompat.app.AppCompatActivity;

public class Home extends AppCompatActivity {
}
