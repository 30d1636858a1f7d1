/*
 * Logs through android.util.Log. Exceptions are logged at error level with their stack trace, and
 * messages at debug level, under the tag MyCity unless a tag is given. log and logMint only
 * forward to printMessage, and String.valueOf turns a null message into "null".
 */
package com.my.city.app;

import android.util.Log;

/**
 * The app's logging: every message goes to android.util.Log.
 */
public class Print {
    private static final String TAG = "MyCity";

    public static void printMessage(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void printMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void printMessage(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void printMessage(String tag, String message, Exception e) {
        Log.e(tag, String.valueOf(message), e);
    }

    public static void log(Exception e) {
        printMessage(e);
    }

    public static void logMint(String tag, String message, Exception e) {
        printMessage(tag, message, e);
    }
}
