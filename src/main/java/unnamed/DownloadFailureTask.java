/*
 * Posted to the UI thread when a download stops on an error. JsBridge posts it with kind 4 from
 * its catch.
 */
package unnamed;

/** Shows that a download failed; kind tells where: 1 HTTP status, 2 directory, 3 output, 4 error. */
public final class DownloadFailureTask implements Runnable {
    public final DownloadHelper helper;
    public final int kind;

    public DownloadFailureTask(DownloadHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Uses the error icon and -2, the same last argument as the completion task.
        StatusTracker.show(helper, android.R.drawable.stat_notify_error,
                helper.context.getString(com.briteno.xzapp.R.string.download_failed), -2);
    }
}
