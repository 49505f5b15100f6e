/*
 * Stand-in for the Localytics analytics SDK, which no registry that this project reaches serves;
 * its service is not rebuilt. Each call writes one line to the log under the tag "Localytics".
 */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Localytics {
    private static final String TAG = "Localytics";

    public static void integrate(Context context, String appKey) {
        Log.i(TAG, "integrate " + appKey);
    }

    public static void tagScreen(String screen) {
        Log.i(TAG, "tagScreen " + screen);
    }

    /**
     * The attributes are dropped here, while the SDK records them with the event.
     */
    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "tagEvent " + event);
    }

    public static void openSession() {
        Log.i(TAG, "openSession");
    }

    public static void closeSession() {
        Log.i(TAG, "closeSession");
    }

    public static void upload() {
        Log.i(TAG, "upload");
    }
}
