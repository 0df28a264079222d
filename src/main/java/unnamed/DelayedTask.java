/*
 * failedUrl is read only when the task runs, so the page reloaded is whatever the client holds at
 * that moment, not at scheduling time.
 */
package unnamed;

/** The retry after a failed main-frame load: loads the page that failed again. */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final WebPageClient client;

    public DelayedTask(int kind, WebPageClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        // The client's activity must still have a non-null webView when the task runs.
        client.activity.webView.loadUrl(client.failedUrl);
    }
}
