// Stand-in for AndroidX AppCompat's AppCompatActivity (not served here): a plain framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * A plain Activity, without AppCompat's action bar or fragment support.
 */
public class AppCompatActivity extends Activity {
}
