/*
 * Posted to the UI thread once a download has been written. It builds one download_complete text
 * and shows it both as a toast and through StatusTracker.
 */
package unnamed;

import android.net.Uri;

import java.io.File;

/** Shows that a download has finished, with its file name. */
public final class DownloadCompleteTask implements Runnable {
    public final DownloadHelper helper;
    public final String fileName;
    public final File file;
    public final Uri uri;

    public DownloadCompleteTask(DownloadHelper helper, String fileName, File file, Uri uri) {
        this.helper = helper;
        this.fileName = fileName;
        this.file = file;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // The text is built once so that the toast and the status show the same words.
        String text = helper.context.getString(com.briteno.xzapp.R.string.download_complete, fileName);
        helper.showMessage(text);
        // Passes -2, the same value as DownloadFailureTask, where the start and byte updates pass
        // -1.
        StatusTracker.show(helper, android.R.drawable.stat_sys_download_done, text, -2);
    }
}
