/*
 * Posted to the UI thread with a percentage. run() shows "<n>%" with the download icon and passes
 * the same number as the last argument; for example, 42 shows "42%".
 */
package unnamed;

/** Shows a download's progress in percent. */
public final class ProgressTask implements Runnable {
    public final int progress;
    public final int kind;
    public final DownloadHelper helper;

    public ProgressTask(int progress, int kind, DownloadHelper helper) {
        this.progress = progress;
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void run() {
        StatusTracker.show(helper, android.R.drawable.stat_sys_download, progress + "%", progress);
    }
}
