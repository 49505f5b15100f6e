/*
 * Base for the game's screens: on create it starts telemetry once per process and tags the screen
 * by its class's simple name. It forwards onStart and onStop to TelemetryManager, so a session
 * stays open while any screen is started.
 */
package com.valvanor.mobile.gen.next.mindgame;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.localytics.android.Localytics;

public class NGMCBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TelemetryManager.initialize(getApplication());
        Localytics.tagScreen(getClass().getSimpleName());
        Localytics.upload();
    }

    @Override
    protected void onStart() {
        super.onStart();

        TelemetryManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        TelemetryManager.onStop();
    }
}
