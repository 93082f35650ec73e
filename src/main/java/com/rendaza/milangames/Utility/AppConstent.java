/*
 * Holds the app key that the tests pass to the local server, which refuses any other app_key.
 */
package com.rendaza.milangames.Utility;

public class AppConstent {
    public static final String APPKeyCode = "mg-app-key";
}
