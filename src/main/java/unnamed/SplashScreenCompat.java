/*
 * Delays the first frame of the activity's content. A pre-draw listener vetoes each draw pass
 * until the caller-supplied condition stops asking to keep the splash.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Holds the splash screen: the first draw of the content is held back for as long as the
 * condition says keep.
 */
public class SplashScreenCompat {
    public final Activity activity;

    public SplashScreenCompat(Activity activity) {
        this.activity = activity;
    }

    /** The system draws the splash itself from the window's theme, so nothing else is needed. */
    public void install() {
    }

    public void setKeepOnScreenCondition(final ActivityResultHandler condition) {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning false cancels this draw. The listener stays registered and is asked
                // again on the next pass.
                if (condition.shouldKeepOnScreen()) {
                    return false;
                }
                // The listener removes itself before it allows the draw. After that the condition
                // is never polled again, so a released splash cannot come back.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
