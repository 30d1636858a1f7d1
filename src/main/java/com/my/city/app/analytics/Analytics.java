package com.my.city.app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Screen and event tracking. No analytics service is among the app's dependencies, so the screen
 * names and events are written to the log only.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void setCurrentScreenName(Context context, String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public static void logEvent(Context context, String event, Bundle params) {
        Log.i(TAG, "event: " + event + (params == null ? "" : " " + params));
    }
}
