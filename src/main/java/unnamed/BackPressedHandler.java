/*
 * Handles back for MainActivity while the callback is enabled; kind is only stored.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.briteno.xzapp.MainActivity;

/** Back leaves fullscreen first, then goes back in the WebView's history, then closes. */
public final class BackPressedHandler extends OnBackPressedCallback {
    public final MainActivity activity;
    public final int kind;

    public BackPressedHandler(MainActivity activity, boolean enabled, int kind) {
        super(enabled);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void handleOnBackPressed() {
        // Fullscreen is checked first because PromptHelper hides the WebView while a custom view
        // is showing.
        if (activity.fullScreen) {
            activity.exitFullScreen();
        } else if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
