/*
 * Stand-in for the Android support library's AppCompatActivity, which no registry that this
 * project reaches serves. The game calls only members that android.app.Activity has.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends Activity directly, while the support library's class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
