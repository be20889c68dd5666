package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (served only as an AAR): the app uses only what
 * Activity has.
 */
public class AppCompatActivity extends Activity {
}
