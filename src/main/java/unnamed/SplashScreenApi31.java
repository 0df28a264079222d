/*
 * Adds nothing to SplashScreenCompat and only passes the activity on to it.
 */
package unnamed;

import android.app.Activity;

/** The splash screen from Android 12 on, where the system shows it. */
public final class SplashScreenApi31 extends SplashScreenCompat {
    public SplashScreenApi31(Activity activity) {
        super(activity);
    }
}
