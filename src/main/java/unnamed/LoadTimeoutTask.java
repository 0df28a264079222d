/*
 * backgroundApplied is read only when the task runs, the same flag the splash condition uses. A
 * page shown before then stops the error page without the task being removed.
 */
package unnamed;

import com.briteno.xzapp.MainActivity;

/** The load check: when no page has been shown yet, the error page is shown. */
public final class LoadTimeoutTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public LoadTimeoutTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!activity.backgroundApplied) {
            activity.showErrorPage();
        }
    }
}
