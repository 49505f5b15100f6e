package com.valvanor.mobile.gen.next.mindgame;

import android.content.Context;

import com.localytics.android.Localytics;

public class TelemetryManager {
    private static boolean init = false;
    /**
     * Number of activities between onStart and onStop; a session stays open while it is above
     * zero.
     */
    private static int runningActivities = 0;

    public static void initialize(Context context) {
        if(!init) {
            init = true;
            Localytics.integrate(context, "YOUR_LOCALYTICS_APP_KEY");
        }
    }

    public static void onStart() {
        // Only the first visible screen opens a session, so moving between screens keeps a single
        // session.
        if(runningActivities == 0) {
            Localytics.openSession();
        }
        runningActivities++;
    }

    public static void onStop() {
        // A screen stopped without a matching start makes this go below zero, and the close then
        // never runs.
        runningActivities--;
        if(runningActivities == 0) {
            Localytics.closeSession();
        }
    }
}
