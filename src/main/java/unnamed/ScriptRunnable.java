/*
 * Carries a script to the UI thread as a Runnable. run evaluates the script in the activity's
 * current WebView and discards the result.
 */
package unnamed;

import com.briteno.xzapp.MainActivity;

/** Runs a script in MainActivity's WebView. */
public final class ScriptRunnable implements Runnable {
    public final MainActivity activity;
    public final String script;
    public final int kind;

    public ScriptRunnable(MainActivity activity, String script, int kind) {
        this.activity = activity;
        this.script = script;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // webView is read when the task runs. A script posted before the activity was destroyed
        // does nothing once webView is null.
        if (activity.webView != null) {
            activity.webView.evaluateJavascript(script, null);
        }
    }
}
