/*
 * Posted to the UI thread with a running byte count. run() formats the count with the platform's
 * file size formatter and shows it through StatusTracker.
 */
package unnamed;

import android.text.format.Formatter;

/** Shows how much a download of unknown length has fetched. */
public final class DownloadBytesTask implements Runnable {
    public final DownloadHelper helper;
    public final long bytes;

    public DownloadBytesTask(DownloadHelper helper, long bytes) {
        this.helper = helper;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        // Example: 1536000 bytes format to about 1.5 MB and go into download_bytes. The last
        // argument is the same -1 that DownloadStartTask passes.
        StatusTracker.show(helper, android.R.drawable.stat_sys_download, helper.context.getString(
                com.briteno.xzapp.R.string.download_bytes, Formatter.formatFileSize(helper.context, bytes)), -1);
    }
}
