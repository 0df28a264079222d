/*
 * Posted to the UI thread as a download begins. run() puts the file name into download_started and
 * shows it through StatusTracker with the download icon.
 */
package unnamed;

/** Shows that a download has started, with its file name. */
public final class DownloadStartTask implements Runnable {
    public final DownloadHelper helper;
    public final String fileName;
    public final int kind;

    public DownloadStartTask(DownloadHelper helper, String fileName, int kind) {
        this.helper = helper;
        this.fileName = fileName;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Passes -1 like DownloadBytesTask, where ProgressTask passes a percent.
        StatusTracker.show(helper, android.R.drawable.stat_sys_download,
                helper.context.getString(com.briteno.xzapp.R.string.download_started, fileName), -1);
    }
}
